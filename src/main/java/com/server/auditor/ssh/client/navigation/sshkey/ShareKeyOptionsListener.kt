/*
 * Connects the five actions of the public key share sheet to the editor's presenter. Every action
 * dismisses the sheet before it calls exactly one presenter method, so the presenter never runs
 * while the sheet is still showing. The pairing of sheet actions to presenter methods is fixed
 * only here.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import dialogs.ShareSshKeyModalActionBottomSheet

class ShareKeyOptionsListener(
    private val sheet: ShareSshKeyModalActionBottomSheet,
    private val fragment: SshKeyEditorScreen
) : ShareSshKeyModalActionBottomSheet.KeyActionListener {
    override fun onShare() {
        sheet.dismiss()
        fragment.presenter.onSharePublicKeyClicked()
    }

    override fun onCopy() {
        sheet.dismiss()
        fragment.presenter.onCopyPublicKeyClicked()
    }

    override fun onSave() {
        sheet.dismiss()
        fragment.presenter.onPublicKeyShareClicked()
    }

    override fun onAttach() {
        sheet.dismiss()
        fragment.presenter.onPublicKeyExportClicked()
    }

    override fun onExport() {
        sheet.dismiss()
        fragment.presenter.onKeyDetailsClicked()
    }
}
