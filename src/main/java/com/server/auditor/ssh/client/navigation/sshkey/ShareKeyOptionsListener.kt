package com.server.auditor.ssh.client.navigation.sshkey

import dialogs.ShareSshKeyModalActionBottomSheet

class ShareKeyOptionsListener(
    private val sheet: ShareSshKeyModalActionBottomSheet,
    private val fragment: SshKeyEditorScreen
) : ShareSshKeyModalActionBottomSheet.KeyActionListener {
    /**
     * Each option dismisses the sheet first, then forwards exactly one presenter action; the sheet
     * itself performs no sharing.
     */
    override fun onShare() {
        sheet.dismiss()
        fragment.presenter.k_h_menu_share()
    }

    override fun onCopy() {
        sheet.dismiss()
        fragment.presenter.ssh_keyeditor_fragment_copy_public_key()
    }

    override fun onSave() {
        sheet.dismiss()
        fragment.presenter.ssh_keyeditor_fragment_save_public_key()
    }

    override fun onAttach() {
        sheet.dismiss()
        fragment.presenter.k_h_menu_add_to_new_message()
    }

    override fun onExport() {
        sheet.dismiss()
        fragment.presenter.ssh_keysviewer_fragment_export()
    }
}
