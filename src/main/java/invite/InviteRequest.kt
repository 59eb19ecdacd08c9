package invite

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An invitation of one person to the team, with the role they get. */
@Serializable
data class InviteRequest(
    @SerialName("email") val email: String,
    @SerialName("role") val role: String,
)
