package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IntroductoryOfferCongratulationsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by IntroductoryOfferCongratulationsPresenter. The backticked name is
 * the one Moxy resolves from the presenter class.
 */
class `IntroductoryOfferCongratulationsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return IntroductoryOfferCongratulationsViewState()
    }
}
