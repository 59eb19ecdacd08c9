/*
 * Builds the NavDirections the sign-in password step uses to leave. Each function pairs one
 * login_flow action id with a bundle, and the bundle's keys must match what the target screen
 * reads, so renaming a key here needs the same change there.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import navargs.BundleNavDirections

/** Where the sign-in password step leads. */
object SignInEnterPasswordScreenDirections {

    /**
     * encodedPasswordHex travels as a plain string next to the email authentication.
     */
    fun actionSignInEnterPasswordToRequireTwoFactorCode(
        emailAuthentication: EmailAuthentication,
        encodedPasswordHex: String,
    ): NavDirections = BundleNavDirections(
        R.id.action_signInEnterPassword_to_requireTwoFactorCode,
        bundleOf("emailAuthentication" to emailAuthentication, "encodedPasswordHex" to encodedPasswordHex),
    )

    fun actionSignInEnterPasswordToVerificationByEmail(
        authenticationModel: AuthenticationModel,
        encodedPasswordHex: String,
    ): NavDirections = BundleNavDirections(
        R.id.action_signInEnterPassword_to_verificationByEmail,
        bundleOf("authenticationModel" to authenticationModel, "encodedPasswordHex" to encodedPasswordHex),
    )

    /**
     * All four values go into the bundle under their own parameter names.
     */
    fun actionSignInEnterPasswordToResetPassword(
        mode: Int,
        authenticationModel: AuthenticationModel,
        isTouchIdEnabled: Boolean,
        isLoginFlow: Boolean,
    ): NavDirections = BundleNavDirections(
        R.id.action_signInEnterPassword_to_resetPassword,
        bundleOf(
            "mode" to mode,
            "authenticationModel" to authenticationModel,
            "isTouchIdEnabled" to isTouchIdEnabled,
            "isLoginFlow" to isLoginFlow,
        ),
    )

    /**
     * The confirmation screen takes no arguments, so the bundle is empty.
     */
    fun actionSignInEnterPasswordToConfirmationScreen(): NavDirections =
        BundleNavDirections(R.id.action_signInEnterPassword_to_confirmationScreen, bundleOf())
}
