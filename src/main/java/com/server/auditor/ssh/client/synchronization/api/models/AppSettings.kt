package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The settings the server keeps for the user: the terminal colour scheme and whether keys sync. */
@Serializable
data class AppSettings(
    @SerialName("color_scheme") val colorScheme: String,
    @SerialName("synchronize_key") val synchronizeKey: Boolean,
)
