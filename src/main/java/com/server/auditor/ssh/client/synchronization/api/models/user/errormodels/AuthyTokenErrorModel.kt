/*
 * Holds the messages an error body lists under the authy_token key; the list stays null when the
 * key is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class AuthyTokenErrorModel @JvmOverloads constructor(
    @SerialName("authy_token")
    val authyErrors: List<String>? = null,
) : Parcelable {

    companion object {
        /**
         * Exposes the generated serializer once, for callers that decode responses.
         */
        val serializer: KSerializer<AuthyTokenErrorModel> = serializer()
    }

}
