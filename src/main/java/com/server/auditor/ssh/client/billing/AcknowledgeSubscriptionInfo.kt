package com.server.auditor.ssh.client.billing

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A store purchase of a subscription, as sent to the sync server to be acknowledged. */
@Parcelize
@Serializable
data class AcknowledgeSubscriptionInfo(
    @SerialName("product_id") val productId: String,
    @SerialName("purchase_token") val purchaseToken: String,
    @SerialName("purchase_time") val purchaseTime: Long,
) : Parcelable
