package com.valmenex.termius.libtermius.wrappers

import app.terminal.SessionStartCallback
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * Queued terminal connection with its optional host id, whether only a snippet runs, and the
 * callback told the started session's id.
 */
data class TerminalSessionQueueItem(
    val id: Long,
    val hostId: Long?,
    val isOnlySnippet: Boolean,
    val connection: Connection,
    val callback: SessionStartCallback?
)
