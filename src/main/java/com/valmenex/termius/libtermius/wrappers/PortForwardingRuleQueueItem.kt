/*
 * Pairs a queued rule id and optional host id with a callback.
 */
package com.valmenex.termius.libtermius.wrappers

data class PortForwardingRuleQueueItem(
    val id: Long,
    val hostId: Long?,
    val callback: () -> Unit
)
