/*
 * Shows the public key share sheet, built with the certificate flag, text and expiry time, on the
 * parent fragment manager.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import dialogs.ShareSshKeyModalActionBottomSheet

internal suspend fun SshKeyEditorScreen.showShareKeySheetCoroutine(
    withCertificate: Boolean,
    certificate: String,
    certificateTime: Long?
) {
    val modalActionBottomSheet =
        ShareSshKeyModalActionBottomSheet(withCertificate, certificate, certificateTime)
    modalActionBottomSheet.show(parentFragmentManager, "ShareSshKeyModalActionBottomSheet")
    // Attached after show(); until this listener is set, the sheet's actions cannot reach the
    // presenter.
    modalActionBottomSheet.setKeyActionListener(ShareKeyOptionsListener(modalActionBottomSheet, this))
}
