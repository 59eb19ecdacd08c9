/*
 * Carries a public key string to be stored, serialized under the key public_key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StorePublicKeyRequestBody(
    @SerialName("public_key")
    val publicKey: String
)
