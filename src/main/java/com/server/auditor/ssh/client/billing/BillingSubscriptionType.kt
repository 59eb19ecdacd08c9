package com.server.auditor.ssh.client.billing

/** A subscription the store sells. */
sealed class BillingSubscriptionType(val productId: String, val offerId: String?) {
    class Pro(val type: ProSubscriptionType) : BillingSubscriptionType(type.productId, type.offerId)
}

/** The Pro plans: the product and, for a free trial, the store offer that carries it. */
enum class ProSubscriptionType(val productId: String, val offerId: String?) {
    Annual("pro_annual", null),
    Monthly("pro_monthly", null),
    AnnualFreeTrial("pro_annual", "free-trial"),
    MonthlyFreeTrial("pro_monthly", "free-trial"),
}
