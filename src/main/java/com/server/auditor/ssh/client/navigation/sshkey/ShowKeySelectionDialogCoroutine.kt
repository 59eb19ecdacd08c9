/*
 * Shows the key selection dialog over the host activity, passing selectedKeyValue, and sends
 * whatever the user picks to the presenter through SelectedKeyListener.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import app.ssh.keys.KeySelectionDialog

internal suspend fun SshKeyEditorScreen.showKeySelectionDialogCoroutine(
    isSelectedKeyForEnableAuth: Boolean,
    selectedKeyValue: String,
) {
    val keySelectionDialog = KeySelectionDialog(isSelectedKeyForEnableAuth)
    keySelectionDialog.show(
        requireActivity(),
        selectedKeyValue,
        SelectedKeyListener(this)
    )
}
