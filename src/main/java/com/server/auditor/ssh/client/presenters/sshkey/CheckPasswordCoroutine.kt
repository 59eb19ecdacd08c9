/*
 * Asks Keygen whether the private key is encrypted with the current passphrase.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import com.valmenex.termius.libtermius.Keygen

internal fun EditSshKeyPresenter.checkPasswordEncrypted(): Boolean =
    Keygen.checkPrivateKeyEncryptedWithPassword(privateKey, passphrase)
