package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SecureSyncViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by BackUpAndSyncPromoScreenPresenter. The backticked name is the one
 * Moxy resolves from the presenter class.
 */
class `BackUpAndSyncPromoScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SecureSyncViewState()
    }
}
