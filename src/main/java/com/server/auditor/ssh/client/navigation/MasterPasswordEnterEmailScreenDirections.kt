/*
 * Builds the NavDirections for the two exits of the email step. Each exit pairs an action id with
 * an argument bundle in a BundleNavDirections.
 */
package com.server.auditor.ssh.client.navigation

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import navargs.BundleNavDirections
import navargs.MasterPasswordEnterPasswordArgs

/** Where the master password flow's email step leads. */
object MasterPasswordEnterEmailScreenDirections {

    /**
     * The password screen gets its authentication model through the bundle of
     * MasterPasswordEnterPasswordArgs.
     */
    fun actionToEnterPasswordScreen(authenticationModel: AuthenticationModel): NavDirections =
        BundleNavDirections(
            R.id.action_masterPasswordEnterEmailScreen_to_enterPasswordScreen,
            MasterPasswordEnterPasswordArgs(authenticationModel).toBundle(),
        )

    /**
     * The confirmation dialog takes no arguments. Its answer comes back through the saved state of
     * the previous back stack entry.
     */
    fun actionToAccountLogoutFlow(): NavDirections =
        BundleNavDirections(R.id.action_masterPasswordEnterEmailScreen_to_logoutConfirmation, bundleOf())
}
