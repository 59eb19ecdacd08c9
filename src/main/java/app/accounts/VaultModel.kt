package app.accounts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One vault of the user's vault list on the sync server. */
@Serializable
data class VaultModel(
    @SerialName("id") val id: Long,
    @SerialName("title") val title: String,
)
