/*
 * Stores each connection's session log size in a key repository, keyed by connection uuid, and
 * reports connection-closed analytics for stored entries that no longer match an active
 * connection. Every public method launches its own coroutine on the io dispatcher and returns at
 * once, so callers cannot rely on completion order between calls.
 */
package com.valmenex.termius.libtermius.wrappers

import android.util.SparseArray
import app.cache.KeyStorageRepository
import app.terminalsession.TerminalSession
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.hostmenu.valuesIterable
import app.analytics.AvoAnalytics

class SessionLogAnalyticsInteractor(
    private val ioDispatcher: CoroutineDispatcher,
    private val sessionLogAnalyticsRepository: KeyStorageRepository,
    private val avoAnalytics: AvoAnalytics = AvoAnalytics.getInstance(),
    private val sessionManager: SessionManager,
) {
    fun handleActiveSessions(terminalSessions: SparseArray<TerminalSession>) {
        // The new scope is not kept, so this work is never cancelled by its caller.
        CoroutineScope(ioDispatcher).launch {
            terminalSessions.valuesIterable().forEach {
                // Sessions without a session logger are skipped and get no stored entry.
                val terminalSession = it.sessionLogger ?: return@forEach
                sessionLogAnalyticsRepository.insertEntry(it.connection.uuid, terminalSession.logSize)
            }
        }
    }

    /**
     * Deleting the entry keeps sendConnectionCloseEventsIfNeeded from reporting this uuid later.
     */
    fun handleSuccessAnalyticsSending(uuid: String) {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                sessionLogAnalyticsRepository.deleteEntry(uuid)
            }
        }
    }

    fun insertNewEntry(uuid: String, size: Double) {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                sessionLogAnalyticsRepository.insertEntry(uuid, size)
            }
        }
    }

    fun sendConnectionCloseEventsIfNeeded() {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                val containedConnectionKeys = sessionLogAnalyticsRepository.getEntries()
                // A set gives fast membership checks in the filter below.
                val activeConnectionUuids = sessionManager.getActiveTerminalConnection().map { it.uuid }.toSet()
                // Stored entries without an active connection were closed without a regular disconnect
                val entriesToSendAnalytics = containedConnectionKeys.filter {
                    !activeConnectionUuids.contains(it.uuid)
                }
                // Example: stored uuids A and B with only A active sends one event, for B; entries
                // are not deleted here.
                entriesToSendAnalytics.forEach {
                    avoAnalytics.sendConnectionClosedEvent(
                        reason = DISCONNECT_REASON_BY_SYSTEM_ISSUE,
                        key_id_uuid = it.uuid,
                        size = it.size
                    )
                }
            }
        }
    }

    companion object {
        private const val DISCONNECT_REASON_BY_SYSTEM_ISSUE = 32
    }
}
