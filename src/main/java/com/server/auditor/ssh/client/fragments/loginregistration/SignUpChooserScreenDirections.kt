/*
 * Builds the NavDirections the sign-up chooser uses. It turns the openedFrom and openOnboarding
 * parameters into the argument keys each target screen expects: openedFrom becomes "mode" and
 * openOnboarding becomes "isSkipEnabled".
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import navargs.BundleNavDirections
import navargs.SignInEnterPasswordArgs

/** Where the sign-up chooser leads. */
object SignUpChooserScreenDirections {

    /**
     * The sign-in chooser is opened with back always enabled, using the three keys
     * SignInChooserScreen reads into its presenter.
     */
    fun actionSignUpChooserScreenToSignInChooserScreen(
        openedFrom: Int,
        openOnboarding: Boolean,
        shouldPushAWSEvent: Boolean,
    ): NavDirections = BundleNavDirections(
        R.id.action_signUpChooserScreen_to_signInChooserScreen,
        bundleOf("mode" to openedFrom, "isBackEnabled" to true, "isSkipEnabled" to openOnboarding),
    )

    /**
     * Uses the same SignInEnterPasswordArgs shape as the sign-in chooser's Google path, with the
     * fixed true and false flags.
     */
    fun actionSignUpChooserScreenToSignInEnterPasswordScreen(
        openedFrom: Int,
        signUpData: FirebaseSingleSignOnAuthentication,
        shouldPushAWSEvent: Boolean,
        openOnboarding: Boolean,
    ): NavDirections = BundleNavDirections(
        R.id.action_signUpChooserScreen_to_signInEnterPasswordScreen,
        SignInEnterPasswordArgs(openedFrom, signUpData, true, false).toBundle(),
    )

    fun actionSignUpChooserScreenToSignUpEnterEmailScreen(
        openedFrom: Int,
        shouldPushAWSEvent: Boolean,
        openOnboarding: Boolean,
    ): NavDirections = BundleNavDirections(
        R.id.action_signUpChooserScreen_to_signUpEnterEmailScreen,
        bundleOf("mode" to openedFrom, "isSkipEnabled" to openOnboarding),
    )

    /**
     * Sends the same three keys that SignInChooserScreen.proceedWithSetup sends to the sign-up
     * password step.
     */
    fun actionSignUpChooserScreenToSignUpEnterPasswordScreen(
        openedFrom: Int,
        signUpData: FirebaseSingleSignOnAuthentication,
        shouldPushAWSEvent: Boolean,
        openOnboarding: Boolean,
    ): NavDirections = BundleNavDirections(
        R.id.action_signUpChooserScreen_to_signUpEnterPasswordScreen,
        bundleOf("mode" to openedFrom, "authenticationModel" to signUpData, "isSkipEnabled" to openOnboarding),
    )
}
