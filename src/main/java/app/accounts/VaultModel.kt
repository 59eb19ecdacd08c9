package app.accounts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One vault of the user's vault list on the sync server: the key id its entities carry as their
 * encrypted_with, the user's role in it and whether it is the user's default (personal) vault.
 */
@Serializable
data class VaultModel(
    @SerialName("id") val id: Long,
    @SerialName("title") val title: String,
    @SerialName("original_key") val originalKey: Long? = null,
    @SerialName("role") val role: String = "Owner",
    @SerialName("is_default") val isDefault: Boolean = false,
)
