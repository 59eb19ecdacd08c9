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
)
