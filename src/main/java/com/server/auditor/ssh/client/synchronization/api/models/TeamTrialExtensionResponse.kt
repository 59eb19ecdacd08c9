package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The team trial's new end and how many times it has been extended. */
@Serializable
data class TeamTrialExtensionResponse(
    @SerialName("valid_until") val validUntil: String,
    @SerialName("extended_times") val extendedTimes: Int,
)
