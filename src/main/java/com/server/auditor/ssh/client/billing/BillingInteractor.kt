/*
 * Sells and restores Pro subscriptions through the store's billing service and has the sync server
 * grant the plan. `purchase` checks owned purchases, looks up the offer and launches the store's
 * buy flow. It returns the store purchase unsent, and `acknowledgeSubscription` then sends it.
 * `restorePurchases` instead sends the newest owned purchase at once. On server acceptance, either
 * path ends in `onAccepted`, which acknowledges the token with the store, saves it so
 * `isSubscriptionRestored` reports true, and clears `keyValueStore`.
 */
package com.server.auditor.ssh.client.billing

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import android.app.Activity
import app.trialpromo.KeyValueStore
import com.android.billingclient.api.ProductDetails
import storage.KeyValueStorageAdapter

/**
 * Buys, restores and acknowledges Pro subscriptions: the store's billing service sells them, the
 * sync server grants the plan once it has the purchase.
 */
class BillingInteractor(
    private val billingManager: BillingManager,
    private val purchaseRepository: PurchaseRepository,
    private val storageRepository: KeyValueStorageAdapter,
    private val keyValueStore: KeyValueStore,
    private val avoAnalytics: AvoAnalytics,
) {
    /**
     * Unavailable means the billing client is not ready. NoSubscription means the store listed no
     * purchases. Restored comes only from a server acceptance.
     */
    enum class RestoreState { Restored, NoSubscription, Expired, Error, Unavailable }

    sealed class PurchaseResult {
        /**
         * The purchase in Success has not yet reached the server; `acknowledgeSubscription` is
         * what sends it.
         */
        data class Success(val info: AcknowledgeSubscriptionInfo) : PurchaseResult()
        object AlreadyOwned : PurchaseResult()
        object OfferAvailable : PurchaseResult()
        object Dismissed : PurchaseResult()
        object Cancelled : PurchaseResult()
    }

    fun isBillingAvailable(): Boolean = billingManager.isReady()

    fun getPurchaseDetails(type: BillingSubscriptionType): ProductDetails.SubscriptionOfferDetails? =
        billingManager.getOfferDetails(type.productId, type.offerId)

    /** A purchase of this device's store account was already accepted by the server. */
    fun isSubscriptionRestored(): Boolean =
        storageRepository.keyValueRepository.getString(KEY_ACKNOWLEDGED_PURCHASE, null) != null

    suspend fun restorePurchases(): RestoreState {
        if (!billingManager.isReady()) return RestoreState.Unavailable
        // Only the purchase with the largest purchaseTime is sent: with times 1000 and 2000, the
        // 2000 one goes. An empty list ends in NoSubscription.
        val purchase = billingManager.queryPurchases().maxByOrNull { it.purchaseTime }
            ?: return RestoreState.NoSubscription
        return when (purchaseRepository.sendPurchase(purchase)) {
            PurchaseRepository.Result.Accepted -> RestoreState.Restored.also { onAccepted(purchase) }
            PurchaseRepository.Result.Expired -> RestoreState.Expired
            PurchaseRepository.Result.Failed -> RestoreState.Error
        }
    }

    suspend fun purchase(
        activity: Activity,
        type: BillingSubscriptionType.Pro,
        source: KeyActionsContract.Source
    ): PurchaseResult {
        // Any owned purchase of the same product counts, whatever its offer, so an owned
        // pro_annual also blocks AnnualFreeTrial.
        if (billingManager.queryPurchases().any { it.productId == type.productId }) {
            return PurchaseResult.AlreadyOwned
        }
        // A free-trial offer the store no longer has for this account: offer the plan itself.
        val offer = getPurchaseDetails(type)
        // A plan with a null offerId goes on to the buy flow even when no offer details were
        // found, passing a null offer.
        if (offer == null && type.offerId != null) return PurchaseResult.OfferAvailable
        // A null result from the buy flow becomes Cancelled, and analytics record only a returned
        // purchase.
        val purchase = billingManager.launchPurchaseFlow(activity, type.productId, offer)
            ?: return PurchaseResult.Cancelled
        avoAnalytics.trackPurchaseCompleted(type.productId, source)
        return PurchaseResult.Success(purchase)
    }

    suspend fun acknowledgeSubscription(info: AcknowledgeSubscriptionInfo): Boolean {
        // Expired and Failed both give false, and only Accepted reaches `onAccepted`.
        val accepted = purchaseRepository.sendPurchase(info) == PurchaseRepository.Result.Accepted
        if (accepted) onAccepted(info)
        return accepted
    }

    private fun onAccepted(info: AcknowledgeSubscriptionInfo) {
        // The steps run in order: the store acknowledgement, then the saved token, then clearing
        // the store.
        billingManager.acknowledge(info.purchaseToken)
        // This is the value `isSubscriptionRestored` checks. A later accepted purchase overwrites
        // the saved token.
        storageRepository.keyValueRepository.edit().putString(KEY_ACKNOWLEDGED_PURCHASE, info.purchaseToken).apply()
        // A paid plan again: the promotion shown after the plan ended no longer applies.
        keyValueStore.clear()
    }

    private companion object {
        const val KEY_ACKNOWLEDGED_PURCHASE = "acknowledged_purchase_token"
    }
}
