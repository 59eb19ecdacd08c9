/*
 * Builds the only direction out of the sign-in's code step: to email verification, carrying the
 * authentication model and hex password under fixed keys.
 */
package com.server.auditor.ssh.client.navigation.totp

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import navargs.BundleNavDirections

/** Where the sign-in's two-factor code step leads. */
object LoginRequireTwoFactorCodeDirections {

    /**
     * The receiving screen must read "authenticationModel" and "encodedPasswordHex" by these exact
     * names.
     */
    fun openEmailVerification(authenticationModel: AuthenticationModel, encodedPasswordHex: String): NavDirections =
        BundleNavDirections(
            R.id.action_loginRequireTwoFactorCode_to_emailVerification,
            bundleOf("authenticationModel" to authenticationModel, "encodedPasswordHex" to encodedPasswordHex),
        )
}
