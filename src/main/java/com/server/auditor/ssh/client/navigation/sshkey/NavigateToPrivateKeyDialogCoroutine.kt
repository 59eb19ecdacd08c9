/*
 * Opens the paste-private-key dialog from the key editor, handing it the given private key text as
 * its navigation argument.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import androidx.navigation.fragment.findNavController

internal suspend fun SshKeyEditorScreen.navigateToPrivateKeyDialogCoroutine(privateKey: String) {
    findNavController().navigate(
        SshKeyEditorScreenDirections.actionEditSshKeyFragmentToPastePrivateKeyDialog(privateKey)
    )
}
