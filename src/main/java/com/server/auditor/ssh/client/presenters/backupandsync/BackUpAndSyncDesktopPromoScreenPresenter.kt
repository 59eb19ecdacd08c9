/*
 * Drives a desktop promo screen with backup and sync buttons. It reports screen shows and backup
 * or sync starts to analytics, and turns the callbacks of a SyncManager it owns into button states
 * and messages on the view. It also shows backup progress after a delay. Apart from initView,
 * every view update is launched in presenterScope. delayAndShowState and showIdleState share
 * delayedStateJob, so each can cancel a pending delayed update.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import accounts.SyncManager
import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.BackUpAndSyncDesktopPromoView
import com.server.auditor.ssh.client.widget.ProgressButton
import app.di.ServiceLocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.sync2.PromoEmailSender

class BackUpAndSyncDesktopPromoScreenPresenter : MvpPresenter<BackUpAndSyncDesktopPromoView>(), SyncManager.Listener {

    /**
     * The AvoAnalytics singleton, used here only for tracking calls.
     */
    private val backupManager = AvoAnalytics.getInstance()

    /**
     * Holds the pending delayed progress update so that a later call can cancel it; it is null
     * until delayAndShowState first runs.
     */
    private var delayedStateJob: Job? = null

    /**
     * The presenter passes itself as the listener, so this SyncManager reports back through the
     * onSync overrides below.
     */
    private val syncManager = SyncManager(PromoEmailSender(ServiceLocator.syncApiClientFactory), this)

    companion object {
        const val SPAN_COUNT = 8
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        backupManager.trackDesktopPromoScreenShown()
        viewState.initView()
    }

    override fun onSyncStarted() {
        presenterScope.launch {
            viewState.updateSyncButtonState(ProgressButton.ButtonState.Indeterminate)
            viewState.showSyncStarted()
        }
    }

    /**
     * Error and finish both return the sync button to Default; only the error path passes a
     * message to the view.
     */
    override fun onSyncError(errorMessage: String) {
        presenterScope.launch {
            viewState.updateSyncButtonState(ProgressButton.ButtonState.Default)
            viewState.showErrorMessage(errorMessage)
        }
    }

    override fun onSyncFinished() {
        presenterScope.launch {
            viewState.updateSyncButtonState(ProgressButton.ButtonState.Default)
            viewState.showSyncFinished()
        }
    }

    override fun onSyncRunning() {
        presenterScope.launch {
            viewState.updateSyncButtonState(ProgressButton.ButtonState.Indeterminate)
        }
    }

    /**
     * The percent value is ignored; the button stays indeterminate at any progress.
     */
    override fun onSyncProgress(percent: Int) {
        presenterScope.launch {
            viewState.updateSyncButtonState(ProgressButton.ButtonState.Indeterminate)
        }
    }

    fun showBackupPromo() {
        presenterScope.launch {
            viewState.showPromo()
        }
    }

    fun startBackup() {
        presenterScope.launch {
            backupManager.trackBackupStarted()
            viewState.updateBackupButtonState(ProgressButton.ButtonState.Indeterminate)
            viewState.showBackupStarted()
        }
    }

    fun delayAndShowState() {
        // Cancelling the earlier job means only the latest call's update can fire: two calls 300
        // ms apart give one update, 500 ms after the second call.
        delayedStateJob?.cancel()
        delayedStateJob = presenterScope.launch {
            // Progress appears 500 ms after the call; a later showIdleState cancels it if
            // it lands before the delay ends.
            delay(500)
            viewState.updateBackupButtonState(ProgressButton.ButtonState.Indeterminate)
        }
    }

    fun showIdleState() {
        // Cancelling first stops a pending progress update from landing after Default and
        // overriding it.
        delayedStateJob?.cancel()
        presenterScope.launch {
            viewState.updateBackupButtonState(ProgressButton.ButtonState.Default)
        }
    }

    /**
     * The button is set to Indeterminate before startSync, so progress shows even before
     * onSyncStarted arrives.
     */
    fun runSyncAndShowProgress() {
        presenterScope.launch {
            backupManager.trackSyncStarted()
            viewState.showSyncRequested()
            viewState.updateSyncButtonState(ProgressButton.ButtonState.Indeterminate)
            syncManager.startSync()
        }
    }

    fun showPromoAgain() {
        presenterScope.launch {
            viewState.showPromo()
        }
    }
}
