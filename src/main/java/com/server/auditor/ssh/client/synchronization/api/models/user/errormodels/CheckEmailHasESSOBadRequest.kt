/*
 * Holds an error body's email messages; since the list has no default, decoding fails if the email
 * key is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class CheckEmailHasESSOBadRequest(
    @SerialName("email")
    val emailErrors: List<String>
) : Parcelable
