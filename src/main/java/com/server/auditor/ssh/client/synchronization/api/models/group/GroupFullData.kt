package com.server.auditor.ssh.client.synchronization.api.models.group

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A group of the sync data's group_set as the sync server returns it (BulkSync), its parent by server id. */
@Serializable
data class GroupFullData(
    @SerialName("id") val id: Long,
    @SerialName("title") val title: String? = null,
    @SerialName("parent_group_id") val parentGroupId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
