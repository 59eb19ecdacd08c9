/*
 * Holds an error body's email and password message lists, each left null when its key is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ChangeEmailErrorModel(
    @SerialName("email")
    val emailErrors: List<String>? = null,
    @SerialName("password")
    val passwordErrors: List<String>? = null
) : Parcelable
