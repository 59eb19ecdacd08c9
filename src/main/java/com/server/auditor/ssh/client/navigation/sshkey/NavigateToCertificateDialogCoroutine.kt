/*
 * Opens the paste-certificate dialog from the key editor, handing it the given certificate text as
 * its navigation argument.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import androidx.navigation.fragment.findNavController

internal suspend fun SshKeyEditorScreen.navigateToCertificateDialogCoroutine(certificate: String) {
    findNavController().navigate(
        SshKeyEditorScreenDirections.actionEditSshKeyFragmentToPasteCertificateDialog(certificate)
    )
}
