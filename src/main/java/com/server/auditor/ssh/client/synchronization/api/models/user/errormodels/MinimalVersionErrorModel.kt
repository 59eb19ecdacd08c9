package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of HTTP 490, the server's answer to an app version it no longer serves: the messages to
 * show, first one first.
 */
@Parcelize
@Serializable
data class MinimalVersionErrorModel(
    @SerialName("error")
    val error: List<String>? = null,
) : Parcelable
