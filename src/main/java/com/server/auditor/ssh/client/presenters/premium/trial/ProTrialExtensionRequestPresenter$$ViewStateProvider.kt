package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.contracts.ProTrialExtensionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by ProTrialExtensionRequestPresenter. The backticked name is the one Moxy
 * resolves from the presenter class.
 */
class `ProTrialExtensionRequestPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ProTrialExtensionViewState()
    }
}
