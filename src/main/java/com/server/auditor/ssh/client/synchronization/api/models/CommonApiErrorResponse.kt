package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The sync API's usual error body, {"detail": "..."}; a body without "detail" decodes to a null
 * message.
 */
@Serializable
data class CommonApiErrorResponse(
    @SerialName("detail")
    val errorMessage: String? = null,
)
