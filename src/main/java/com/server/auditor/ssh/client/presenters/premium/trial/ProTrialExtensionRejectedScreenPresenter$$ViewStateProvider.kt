package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.contracts.ProTrialExtensionRejectedScreenViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by ProTrialExtensionRejectedScreenPresenter. The backticked name is the one Moxy
 * resolves from the presenter class.
 */
class `ProTrialExtensionRejectedScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ProTrialExtensionRejectedScreenViewState()
    }
}
