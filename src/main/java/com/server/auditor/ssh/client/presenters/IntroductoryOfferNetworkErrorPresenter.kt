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

    // Dismissing the screen needs no extra handling.
    fun onDismiss() {
    }

    /**
     * Declining ends the offer flow; the flag is cleared first so the offer is not shown again.
     */
    fun onDeclineOffer() {
        presenterScope.launch {
            subscriptionHelper.setIntroductoryOfferFlowNeeded(false)
            viewState.closeWithResult()
        }
    }

    /**
     * Retry only dismisses this screen, so the screen that failed asks again; the offer flag is
     * left untouched.
     */
    fun onRetryOffer() {
        presenterScope.launch {
            viewState.returnRetryResult()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }
}
