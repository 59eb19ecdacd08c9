/*
 * Presenter for a vault screen that sets the view up once on first attach, hides progress once the
 * vault is loaded, and records a finished sync before telling the view.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.BackUpAndSyncSecureVaultView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BackUpAndSyncSecureVaultScreenPresenter : MvpPresenter<BackUpAndSyncSecureVaultView>() {
    private val vaultRepository = AvoAnalytics.getInstance()

    fun notifyVaultLoaded() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    fun completeVaultSync() {
        presenterScope.launch {
            // Runs before onVaultSynced, so the view is told only after this call returns.
            vaultRepository.markVaultSynced()
            viewState.onVaultSynced()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }
}
