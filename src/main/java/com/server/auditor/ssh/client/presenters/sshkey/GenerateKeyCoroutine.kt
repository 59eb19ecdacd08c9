package com.server.auditor.ssh.client.presenters.sshkey

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey

/**
 * Yields an SshKey from the current private key and passphrase, whichever of the two formats it is
 * in.
 */
internal fun EditSshKeyPresenter.generateKeyFromPrivateKey(): SshKey =
    if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
        // As in the load path, the encrypted flag is read from the key.
        Keygen.generateSshKeyFromPuttyKey(
            privateKey,
            passphrase,
            Keygen.checkPuttyKeyIsEncrypted(privateKey),
        )
    } else {
        Keygen.resetPrivateKeyPassword(
            privateKey,
            passphrase,
            null,
        )
    }
