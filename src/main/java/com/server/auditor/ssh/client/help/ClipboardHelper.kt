/*
 * Gets the system clipboard service from the given Context and builds plain-text clips, which
 * callers can then place on that clipboard.
 */
package com.server.auditor.ssh.client.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ClipboardHelper(private val context: Context) {

    fun getClipboardManager(): ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    fun createClip(label: String, text: String): ClipData = ClipData.newPlainText(label, text)

}
