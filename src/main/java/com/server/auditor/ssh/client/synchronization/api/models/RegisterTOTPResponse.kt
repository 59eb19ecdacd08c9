/*
 * Maps a JSON object with secret, issuer and account strings; decoding requires all three, since
 * none has a default.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterTOTPResponse(
    @SerialName("secret") val secret: String,
    @SerialName("issuer") val issuer: String,
    @SerialName("account")val account: String
)
