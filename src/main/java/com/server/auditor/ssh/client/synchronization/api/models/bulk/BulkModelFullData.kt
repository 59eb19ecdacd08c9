package com.server.auditor.ssh.client.synchronization.api.models.bulk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The sync server's bulk answer of the user's data (team deactivation, password recovery). The
 * callers pass it on whole; [now] is the server time the data was read at, which the app keeps as
 * the data's last update.
 */
@Serializable
data class BulkModelFullData(
    @SerialName("now") val now: String? = null,
    // teams: the team's shared groups and hosts, counted when a team trial extension is requested
    @SerialName("group_set") val groups: List<com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData> = emptyList(),
    @SerialName("host_set") val hosts: List<com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData> = emptyList(),
)
