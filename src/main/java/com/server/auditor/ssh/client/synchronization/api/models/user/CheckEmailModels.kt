package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The email typed on the first sign-in step, with the captcha answer when the screen had one. */
@Serializable
data class CheckEmailRequest(
    @SerialName("email") val email: String,
    @SerialName("captcha") val captcha: String? = null,
)

/** Whether an account has the email, and whether it signs in with a password. */
@Serializable
data class CheckEmailResponse(
    @SerialName("exists") val exists: Boolean = false,
    @SerialName("password_required") val passwordRequired: Boolean = false,
)

/** Whether the email's domain signs in through an enterprise single sign-on. */
@Serializable
data class EnterpriseSsoResponse(
    @SerialName("has_sso") val hasSso: Boolean = false,
)
