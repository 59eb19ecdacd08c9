package com.server.auditor.ssh.client.navigation.account

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import navargs.BundleNavDirections

/** Where the master password flow's password step leads. */
object MasterPasswordEnterPasswordScreenDirections {

    /** The two-factor code step, with the password typed here. */
    fun toRequireTwoFactorCode(emailAuthentication: EmailAuthentication, encodedPassword: String): NavDirections =
        BundleNavDirections(
            R.id.action_masterPasswordEnterPasswordScreen_to_requireTwoFactorCode,
            bundleOf("emailAuthentication" to emailAuthentication, "encodedPasswordHex" to encodedPassword),
        )

    /** A second factor the server asks for before any code was typed: the same code step. */
    fun toEmailVerificationByEmailScreen(authenticationModel: AuthenticationModel, encodedPassword: String): NavDirections =
        BundleNavDirections(
            R.id.action_masterPasswordEnterPasswordScreen_to_requireTwoFactorCode,
            bundleOf("emailAuthentication" to authenticationModel, "encodedPasswordHex" to encodedPassword),
        )

    /**
     * Forgot password: no reset exists on the sync server, so the email step opens again, where the
     * account can be signed out.
     */
    fun toMasterPasswordScreen(emailAuthentication: EmailAuthentication): NavDirections =
        BundleNavDirections(
            R.id.action_masterPasswordEnterPasswordScreen_to_emailScreen,
            bundleOf("email" to emailAuthentication.email),
        )
}
