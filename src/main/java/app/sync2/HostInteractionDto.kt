package app.sync2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** When a host (by its remote id) was last used, as the history sync sends and receives it. */
@Serializable
data class HostInteractionDto(
    @SerialName("host") val hostRemoteId: Long,
    @SerialName("last_interacted_at") val lastInteractedAt: String
)
