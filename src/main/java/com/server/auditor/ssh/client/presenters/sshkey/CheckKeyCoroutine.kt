/*
 * Passes the presenter's private key and passphrase to its key generator.
 */
package com.server.auditor.ssh.client.presenters.sshkey

internal suspend fun EditSshKeyPresenter.checkKey() {
    keyGenerator.generateKey(privateKey, passphrase)
}
