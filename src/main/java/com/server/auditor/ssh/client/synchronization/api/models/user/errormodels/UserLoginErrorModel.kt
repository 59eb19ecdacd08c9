package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The error body of a refused sign-in or password check: whether the account is blocked for now. */
@Serializable
data class UserLoginErrorModel(
    @SerialName("auth_blocked") val isAuthBlocked: Boolean = false,
)
