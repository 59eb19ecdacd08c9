package com.server.auditor.ssh.client.synchronization.api.models.bulk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * HTTP 400 answer to a bulk sync: the object the server refused (its type and local and remote
 * ids) and why. It travels to the merge-conflict dialog in the sync result bundle.
 */
@Parcelize
@Serializable
data class BulkBadRequest(
    @SerialName("object_set") val objectType: String = "",
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("id") val remoteId: Long? = null,
    @SerialName("error") val errorMessage: String? = null,
) : Parcelable
