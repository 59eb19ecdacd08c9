/*
 * Closes an account-screen dialog by cancelling it, then dismissing it.
 */
package com.server.auditor.ssh.client.navigation.account

import android.content.DialogInterface

internal fun AccountStartScreen.dismissDialog(dialog: DialogInterface) {
    dialog.cancel()
    dialog.dismiss()
}
