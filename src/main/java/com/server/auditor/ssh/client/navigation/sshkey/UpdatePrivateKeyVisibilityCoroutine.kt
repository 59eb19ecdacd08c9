/*
 * Shows displayValue in the private key's time label when it is non-empty, and hides the label
 * when it is empty.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.text.TextUtils
import android.view.View

private suspend fun SshKeyEditorScreen.updatePrivateKeyVisibilityCoroutine(displayValue: String) {
    if (!TextUtils.isEmpty(displayValue)) {
        binding.privateKeyItemTime.text = displayValue
        // The visibility is only written when it changes.
        if (binding.privateKeyItemTime.visibility != View.VISIBLE)
            binding.privateKeyItemTime.visibility = View.VISIBLE
    } else
        binding.privateKeyItemTime.visibility = View.GONE
}
