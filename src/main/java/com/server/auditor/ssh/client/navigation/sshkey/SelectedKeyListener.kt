/*
 * Receives the result of the key selection dialog and passes the chosen key, its passphrase (which
 * may be null) and the encryption flag to the presenter.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import com.valmenex.termius.libtermius.SshKey
import app.ssh.keys.KeySelectionDialog

class SelectedKeyListener(private val screen: SshKeyEditorScreen) :
    KeySelectionDialog.KeySelectionListener {
    override fun onKeySelected(
        sshKey: SshKey,
        passphrase: String?,
        isEncrypted: Boolean
    ) {
        screen.presenter.onKeyImported(sshKey, passphrase, isEncrypted)
    }

    /**
     * Cancelling leaves the editor unchanged.
     */
    override fun onCancel() {
    }
}
