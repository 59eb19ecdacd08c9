package com.server.auditor.ssh.client.navigation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R

/**
 * Asks whether the account should be signed out instead of entering its password; the answer goes
 * back to the email step under CONFIRM_LOGOUT_SCREEN_RESULT_KEY.
 */
class MasterPasswordLogoutConfirmation : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.master_password_logout_title)
            .setMessage(R.string.master_password_logout_message)
            .setPositiveButton(R.string.master_password_logout_confirm) { _, _ -> answer(true) }
            .setNegativeButton(R.string.cancel) { _, _ -> answer(false) }
            .create()

    private fun answer(confirmed: Boolean) {
        findNavController().previousBackStackEntry?.savedStateHandle?.set("CONFIRM_LOGOUT_SCREEN_RESULT_KEY", confirmed)
    }
}
