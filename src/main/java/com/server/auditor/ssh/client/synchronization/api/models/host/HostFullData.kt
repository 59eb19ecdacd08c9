package com.server.auditor.ssh.client.synchronization.api.models.host

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A host of the sync data's host_set as the sync server returns it (BulkSync), its group by server id. */
@Serializable
data class HostFullData(
    @SerialName("id") val id: Long,
    @SerialName("title") val title: String? = null,
    @SerialName("address") val address: String? = null,
    @SerialName("group_id") val groupId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
