package com.server.auditor.ssh.client.models.account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How the user signs in: an e-mail and password, or a single sign-on token for the e-mail. */
sealed class AuthenticationModel : Parcelable {
    abstract val email: String
}

/** E-mail and password; [token] is the security token sign-up sends, [code] the two-factor code. */
@Parcelize
data class EmailAuthentication(
    override val email: String,
    val token: String? = null,
    val code: String? = null,
) : AuthenticationModel()

@Parcelize
data class EnterpriseSingleSignOnAuthentication(
    override val email: String,
    val token: String = "",
) : AuthenticationModel()

@Parcelize
data class FirebaseSingleSignOnAuthentication(
    override val email: String,
    val firebaseToken: String = "",
) : AuthenticationModel()
