/*
 * Shares the given text as plain text through a system chooser titled "Email:", so any app that
 * accepts sent text can take it.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.content.Intent

internal suspend fun SshKeyEditorScreen.sendKeyByEmailCoroutine(text: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(intent, "Email:"))
}
