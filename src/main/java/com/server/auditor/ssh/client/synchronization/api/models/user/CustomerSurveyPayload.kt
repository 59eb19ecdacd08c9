package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One customer-survey interaction for the sync API, with the app versions it happened in. */
@Serializable
data class CustomerSurveyPayload(
    @SerialName("action") val action: CustomerSurveyAction,
    @SerialName("installed_version_code") val installedVersionCode: Int?,
    @SerialName("state_change_date") val stateChangeDate: String,
    @SerialName("first_install_version_code") val firstInstallVersionCode: String,
)
