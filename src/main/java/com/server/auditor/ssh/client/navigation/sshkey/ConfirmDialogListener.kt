/*
 * Forwards the two choices of the certificate actions dialog to the editor's presenter, dismissing
 * the dialog first: the first option pastes a certificate, the second imports one.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import app.ui.keys.ActionsFragment

class ConfirmDialogListener(
    private val dialog: ActionsFragment,
    private val fragment: SshKeyEditorScreen
) : ActionsFragment.ActionsCallback {
    override fun onFirstOption() {
        dialog.dismiss()
        fragment.presenter.onPasteCertificateClicked()
    }

    override fun onSecondOption() {
        dialog.dismiss()
        fragment.presenter.onImportCertificateClicked()
    }
}
