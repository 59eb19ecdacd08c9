package com.server.auditor.ssh.client.models

/** The length of a subscription offer's period, as a promotion shows it. */
sealed class SubscriptionPeriodInfo {
    data class Days(val days: Int) : SubscriptionPeriodInfo()
}
