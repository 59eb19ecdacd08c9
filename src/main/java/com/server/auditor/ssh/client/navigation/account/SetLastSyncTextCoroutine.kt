/*
 * Shows the last sync time on the account view, formatting a non-empty value into the last-sync
 * string resource.
 */
package com.server.auditor.ssh.client.navigation.account

import android.text.TextUtils
import com.server.auditor.ssh.client.R
import app.hostmenu.DateParser

internal fun AccountStartScreen.setLastSyncText(lastSync: String) {
    var currentLastSync = lastSync
    if (!TextUtils.isEmpty(currentLastSync)) {
        currentLastSync = String.format(
            getString(R.string.last_sync), DateParser.formatDate(
                currentLastSync
            )
        )
    }
    // Empty input reaches the view unchanged; a null view means nothing is set.
    accountView?.setLastSync(currentLastSync)
}
