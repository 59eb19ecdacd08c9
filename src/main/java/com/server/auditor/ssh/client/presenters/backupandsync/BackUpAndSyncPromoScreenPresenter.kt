/*
 * Runs a promo flow on a SecureSyncView. Navigation calls move the view to the setup or vault
 * screens. The first attach refreshes the sync info store, and completePromo records analytics
 * before finishing the flow.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.SecureSyncView
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BackUpAndSyncPromoScreenPresenter : MvpPresenter<SecureSyncView>() {

    private val backupManager = AvoAnalytics.getInstance()

    fun showFirstPromo() {
        presenterScope.launch { viewState.navigateToSecureSyncSetupScreen() }
    }

    fun showSecondPromo() {
        presenterScope.launch { viewState.navigateToSecureVaultScreen() }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The refresh is launched rather than awaited, so initView below runs without waiting for
        // it.
        presenterScope.launch {
            ServiceLocator.syncInfoStore.refresh()
        }
        viewState.initView()
    }

    fun completePromo() {
        presenterScope.launch {
            backupManager.trackPromoCompleted()
            viewState.finishFlow()
        }
    }
}
