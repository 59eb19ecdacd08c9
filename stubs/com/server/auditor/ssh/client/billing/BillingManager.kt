package com.server.auditor.ssh.client.billing

import android.app.Activity
import com.android.billingclient.api.ProductDetails

/**
 * Stands in for the store's billing service (the Google Play Billing client the app wraps): the
 * store can't be reached here, so it sells nothing and the account has bought nothing (unpaid).
 * Only a test's own call to [setPurchase] puts a purchase on the store account.
 */
class BillingManager {

    private val purchases = mutableListOf<AcknowledgeSubscriptionInfo>()
    private val acknowledged = mutableSetOf<String>()

    /** The service connection is up: it answers, with no products and no purchases. */
    fun isReady(): Boolean = true

    /** No product's offers can be fetched from the store. */
    fun getOfferDetails(productId: String, offerId: String?): ProductDetails.SubscriptionOfferDetails? = null

    fun queryPurchases(): List<AcknowledgeSubscriptionInfo> = synchronized(purchases) { purchases.toList() }

    /** The store's purchase sheet can't be shown: nothing is bought. */
    fun launchPurchaseFlow(
        activity: Activity,
        productId: String,
        offer: ProductDetails.SubscriptionOfferDetails?
    ): AcknowledgeSubscriptionInfo? = null

    fun acknowledge(purchaseToken: String) {
        synchronized(purchases) { acknowledged += purchaseToken }
    }

    /** For tests: a purchase made on the store account. */
    fun setPurchase(purchase: AcknowledgeSubscriptionInfo) {
        synchronized(purchases) { purchases += purchase }
    }
}
