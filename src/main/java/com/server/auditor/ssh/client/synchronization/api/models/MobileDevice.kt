package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This device as the sync server records it: its push token, app and OS versions, device token,
 * whether it is active, and how it is named.
 */
@Serializable
data class MobileDevice(
    @SerialName("push_token") val pushToken: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("os_version") val osVersion: String,
    @SerialName("token") val token: String,
    @SerialName("is_active") val isActive: Boolean,
    @SerialName("description") val description: String? = null,
    @SerialName("type") val type: String,
    @SerialName("name") val name: String,
    @SerialName("sub_name") val subName: String,
)
