package com.server.auditor.ssh.client.iaas.aws.fragments

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.server.auditor.ssh.client.R

/** The AWS import's confirmation: forget the stored AWS keys? */
object ConfirmDialogs {

    /** [onConfirm] runs when the user agrees; without an activity nothing is shown. */
    fun showConfirmation(activity: Activity?, onConfirm: DialogInterface.OnClickListener) {
        activity ?: return
        AlertDialog.Builder(activity)
            .setMessage(R.string.aws_forget_credentials_confirmation)
            .setPositiveButton(R.string.aws_forget_credentials, onConfirm)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
