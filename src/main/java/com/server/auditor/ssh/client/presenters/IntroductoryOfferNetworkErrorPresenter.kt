package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferNetworkErrorView
import app.accounts.IntroductoryOfferPreferences
import moxy.MvpPresenter
import moxy.presenterScope
import kotlinx.coroutines.launch

class IntroductoryOfferNetworkErrorPresenter : MvpPresenter<IntroductoryOfferNetworkErrorView>() {
    private val storage = TermiusStorage.getInstance()

    private val subscriptionHelper = IntroductoryOfferPreferences(storage)

    fun onStart() {
    }

    /**
     * Retry ends the offer flow rather than re-sending a request; the flag is cleared first so the
     * offer is not shown again.
     */
    fun onRetryClicked() {
        presenterScope.launch {
            subscriptionHelper.setIntroductoryOfferFlowNeeded(false)
            viewState.finishFlow()
        }
    }

    /**
     * Close only dismisses this screen and leaves the offer flag untouched.
     */
    fun onCloseClicked() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }
}
