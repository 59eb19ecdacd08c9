/*
 * Wipes the stored account on the UI dispatcher, blocking the caller until the wipe returns, then
 * reports the wipe to analytics.
 */
package app.sync

import account.security.AccountWiper
import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking

class AnalyticsStartupTracker(
    private val avoAnalytics: AvoAnalytics,
    private val uiDispatcher: CoroutineDispatcher
) {

    fun trackStartup() {
        runBlocking(uiDispatcher) { AccountWiper.wipeAccount(TermiusApplication.getAppContext()) }
        // Reached only after runBlocking finishes the wipe.
        avoAnalytics.trackAccountWiped()
    }
}
