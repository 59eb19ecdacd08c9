package com.server.auditor.ssh.client.navigation.totp

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import navargs.BundleNavDirections

/** Where the master password flow's two-factor code step leads. */
object MasterPasswordRequireTwoFactorCodeDirections {

    /** The server asks for a second factor again: the code step opens anew with the same credentials. */
    fun actionMasterPasswordRequireTwoFactorCodeToAuthenticationByEmailScreen(
        emailAuthentication: EmailAuthentication,
        encodedPasswordHex: String,
    ): NavDirections = BundleNavDirections(
        R.id.action_masterPasswordRequireTwoFactorCode_to_itself,
        bundleOf("emailAuthentication" to emailAuthentication, "encodedPasswordHex" to encodedPasswordHex),
    )
}
