/*
 * Decodes an optional "detail" string from JSON using kotlinx.serialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The null default lets a payload without "detail" still decode.
 */
@Serializable
data class RequireTwoFactorAuthForTeamMembersErrorModel(
    @SerialName("detail")
    val detail: String? = null
)
