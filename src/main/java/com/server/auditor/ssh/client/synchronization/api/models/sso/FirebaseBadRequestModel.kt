/*
 * Parcelable error body that lists messages under the JSON key firebase_token.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class FirebaseBadRequestModel(
    @SerialName("firebase_token")
    val firebaseToken: List<String>
) : Parcelable {

    /**
     * Returns only the first message, and null when the list is empty instead of failing on index
     * 0.
     */
    fun getErrorMessage(): String? {
        if (firebaseToken.isNotEmpty()) {
            return firebaseToken[0]
        }
        return null
    }
}
