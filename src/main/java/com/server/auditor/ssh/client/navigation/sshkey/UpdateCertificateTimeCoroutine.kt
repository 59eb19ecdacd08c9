/*
 * Shows the certificate expiry under the certificate row, or hides the row's time label when there
 * is no expiry.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun SshKeyEditorScreen.updateCertificateTimeCoroutine(timestamp: Long?) {
    if (timestamp != null) {
        // With timestamp 86400 this gives 86,400,000 ms and, in a UTC default zone, the label
        // "Exp: 02 Jan 1970, 00:00".
        val sdf = SimpleDateFormat("dd MMM yyy, HH:mm", Locale.ENGLISH)
        // The timestamp is in seconds
        val certificateTime: String = sdf.format(Date(timestamp * 1000))
        binding.certificateItemTime.text = "Exp: $certificateTime"
    }
    // When timestamp is null the old text stays but is hidden.
    binding.certificateItemTime.visibility = if (timestamp != null) View.VISIBLE else View.GONE
}
