/*
 * Models the SSO user; encryption_schema has no default, so decoding fails when it is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainUser(
    @SerialName("encryption_schema")
    val encryptionSchema: String,
)
