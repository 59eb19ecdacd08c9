package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the user did with the customer survey. */
@Serializable
enum class CustomerSurveyAction {
    @SerialName("shown") SHOWN,
    @SerialName("completed") COMPLETED,
    @SerialName("dismissed") DISMISSED,
}
