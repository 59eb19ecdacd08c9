package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.BackUpAndSyncSecureSyncViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by BackUpAndSyncSecureSyncSetupScreenPresenter. The backticked
 * name is the one Moxy resolves from the presenter class.
 */
class `BackUpAndSyncSecureSyncSetupScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return BackUpAndSyncSecureSyncViewState()
    }
}
