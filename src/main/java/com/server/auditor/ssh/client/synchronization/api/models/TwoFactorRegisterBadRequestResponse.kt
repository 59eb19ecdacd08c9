package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** HTTP 400 body of a two-factor registration: the reasons it was refused, first one first. */
@Serializable
data class TwoFactorRegisterBadRequestResponse(
    @SerialName("errors") val errors: List<String>? = null,
)
