package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IntroductoryOfferServiceUnavailableViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by IntroductoryOfferServiceUnavailablePresenter. The backticked name
 * is the one Moxy resolves from the presenter class.
 */
class `IntroductoryOfferServiceUnavailablePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return IntroductoryOfferServiceUnavailableViewState()
    }
}
