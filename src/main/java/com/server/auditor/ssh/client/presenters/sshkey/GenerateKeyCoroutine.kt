package com.server.auditor.ssh.client.presenters.sshkey

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey

/**
 * Yields an SshKey from the current private key and passphrase, whichever of the two formats it is
 * in.
 */
internal fun EditSshKeyPresenter.generateKeyFromPrivateKey(): SshKey =
    if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
        // The encrypted flag is always true here, unlike the load path, which asks the key itself.
        Keygen.generateSshKeyFromPuttyKey(
            privateKey,
            passphrase,
            true,
        )
    } else {
        Keygen.resetPrivateKeyPassword(
            privateKey,
            passphrase,
            null,
        )
    }
