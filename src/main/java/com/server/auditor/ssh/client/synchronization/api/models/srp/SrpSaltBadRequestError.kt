/*
 * Serializable error body holding one string, read from the JSON key "detail".
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SrpSaltBadRequestError(
    @SerialName("detail") val detail: String
)
