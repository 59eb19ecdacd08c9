/*
 * Runs the screen shown after a purchase. On first attach it initialises the view.
 * checkSubscription reads the subscription state from the AppStorage singleton and either closes
 * the flow or opens the create-account screen with false.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.account.AccountFlowView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ThanksForPurchaseSubscriptionPresenter: MvpPresenter<AccountFlowView>() {
    private val purchaseManager = AppStorage.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun onCloseClicked() {

    }

    fun checkSubscription() {
        presenterScope.launch {
            // A stored subscription ends the whole flow. Without one, the user is sent on to
            // create an account.
            if (purchaseManager.hasSubscription()) {
                viewState.closeFlow()
            } else {
                viewState.navigateToCreateAccountScreen(false)
            }
        }
    }
}
