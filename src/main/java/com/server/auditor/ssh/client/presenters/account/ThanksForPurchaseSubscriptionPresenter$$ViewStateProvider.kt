package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.AccountFlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by ThanksForPurchaseSubscriptionPresenter. The backticked name is the one Moxy
 * resolves from the presenter class.
 */
class `ThanksForPurchaseSubscriptionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return AccountFlowViewState()
    }
}
