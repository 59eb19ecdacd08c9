/*
 * Drives a sync setup screen through Moxy view commands, keeping one local flag, syncEnabled, that
 * starts true. Each attach pushes the flag to the switch, setSyncEnabledState changes it and locks
 * the inputs, and updateSyncState passes it on, then picks a dialog or plain state from stored
 * settings and the password store.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.BackUpAndSyncSecureSyncView
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import security.PasswordStore

class BackUpAndSyncSecureSyncSetupScreenPresenter : MvpPresenter<BackUpAndSyncSecureSyncView>() {
    private val backupRepository = AvoAnalytics.getInstance()
    private val appSettings = AppStorage.getInstance()
    private val passwordStore = PasswordStore(ServiceLocator.getKeyStore())

    /**
     * Only setSyncEnabledState changes this, so until then attaches and updateSyncState see true.
     */
    private var syncEnabled = true

    /**
     * Runs on every attach, not just the first, so a re-attached view gets the current flag.
     */
    override fun attachView(view: BackUpAndSyncSecureSyncView) {
        super.attachView(view)
        viewState.setSyncSwitch(syncEnabled)
    }

    fun onSetupCancelled() {

    }

    fun showPasswordSetup() {
        presenterScope.launch {
            viewState.showPasswordSetup()
        }
    }

    fun hideProgress() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    /**
     * Only true opens password setup; false leaves the view unchanged.
     */
    fun notifySyncChanged(enabled: Boolean) {
        presenterScope.launch {
            if (enabled) {
                viewState.showPasswordSetup()
            }
        }
    }

    fun updateSyncState() {
        presenterScope.launch {
            backupRepository.updateSyncEnabled(syncEnabled)
            // Example: sync available, enabled and a password stored gives the enabled dialog;
            // available without a password gives the setup dialog; unavailable shows the local
            // flag.
            if (appSettings.isSyncAvailable()) {
                if (appSettings.isSyncEnabled() && passwordStore.hasPassword()) {
                    viewState.showSyncEnabledDialog()
                } else {
                    viewState.showSyncSetupDialog()
                }
            } else {
                viewState.showSyncState(syncEnabled)
            }
        }
    }

    fun setSyncEnabledState(enabled: Boolean) {
        presenterScope.launch {
            syncEnabled = enabled
            // Inverted: enabling sync disables the switch and password fields, and disabling
            // re-enables them.
            viewState.setSyncSwitchEnabled(!syncEnabled)
            viewState.setPasswordFieldsEnabled(!syncEnabled)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }
}
