/*
 * Handles the screen shown when the introductory offer is unavailable. The view is initialised
 * once, on first attach. Declining clears the stored flag so the offer flow is no longer needed
 * and then closes with a result. Retrying only returns a retry result and leaves storage
 * unchanged.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferServiceUnavailableView
import app.accounts.IntroductoryOfferPreferences
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class IntroductoryOfferServiceUnavailablePresenter : MvpPresenter<IntroductoryOfferServiceUnavailableView>() {

    private val termiusStorage = TermiusStorage.getInstance()
    private val offerStorage = IntroductoryOfferPreferences(termiusStorage)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    // Dismissing the screen needs no extra handling.
    fun onDismiss() {
    }

    fun onDeclineOffer() {
        presenterScope.launch {
            // The flag is cleared before closing, so the stored state is already updated when the
            // caller receives the result.
            offerStorage.isIntroductoryOfferFlowNeeded = false
            viewState.closeWithResult()
        }
    }

    fun onRetryOffer() {
        presenterScope.launch {
            viewState.returnRetryResult()
        }
    }
}
