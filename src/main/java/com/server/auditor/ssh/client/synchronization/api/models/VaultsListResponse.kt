package com.server.auditor.ssh.client.synchronization.api.models

import app.accounts.VaultModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The sync API's vault list: {"objects": [...]}. */
@Serializable
data class VaultsListResponse(
    @SerialName("objects") val objects: List<VaultModel>,
)
