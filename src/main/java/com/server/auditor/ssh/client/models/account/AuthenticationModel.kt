package com.server.auditor.ssh.client.models.account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How the user signs in or up: by email, or through a single sign-on provider. */
sealed class AuthenticationModel : Parcelable {
    abstract val email: String
}

/** Sign-in by email; the code is the one sent to the address, once the user typed it. */
@Parcelize
data class EmailAuthentication(
    override val email: String,
    val code: String? = null,
    val token: SecurityToken? = null,
) : AuthenticationModel()

/** Sign-in through the user's company identity provider. */
@Parcelize
data class EnterpriseSingleSignOnAuthentication(
    override val email: String,
) : AuthenticationModel()

/** Sign-in through a provider that Firebase authenticates; the token proves it. */
sealed class FirebaseSingleSignOnAuthentication : AuthenticationModel() {
    abstract val token: String
}

@Parcelize
data class GoogleSingleSignOnAuthentication(
    val login: String,
    val authorizationCode: String,
) : FirebaseSingleSignOnAuthentication() {
    override val email: String
        get() = login
    override val token: String
        get() = authorizationCode
}

@Parcelize
data class AppleSingleSignOnAuthentication(
    override val email: String,
    override val token: String,
) : FirebaseSingleSignOnAuthentication()
