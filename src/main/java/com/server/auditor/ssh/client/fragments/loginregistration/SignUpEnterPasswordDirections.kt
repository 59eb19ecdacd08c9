package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import navargs.BundleNavDirections

/** Where the sign-up password step leads: back to the sign-in chooser (the email has an account). */
object SignUpEnterPasswordDirections {

    fun actionSignUpEnterPasswordScreenToSignInChooserScreen(
        mode: Int,
        isBackEnabled: Boolean,
        isSkipEnabled: Boolean,
    ): NavDirections = BundleNavDirections(
        R.id.action_signUpEnterPasswordScreen_to_signInChooserScreen,
        bundleOf("mode" to mode, "isBackEnabled" to isBackEnabled, "isSkipEnabled" to isSkipEnabled),
    )
}
