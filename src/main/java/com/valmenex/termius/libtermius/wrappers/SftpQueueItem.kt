/*
 * Holds a queue entry's id, optional host id and callback.
 */
package com.valmenex.termius.libtermius.wrappers

internal data class SftpQueueItem(
    val id: Long,
    val hostId: Long?,
    val callback: () -> Unit,
)
