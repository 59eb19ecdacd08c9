/*
 * Drives a view that acknowledges a purchased subscription. On first attach it sets up the view
 * and sends it the held subscription info. Later calls can resend that info, complete the progress
 * view, open the error screen, or open the thanks screen after a pause. Each of these later calls
 * runs as a coroutine in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.contracts.account.SubscriptionAcknowledgeView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ProcessingPurchasePresenter(
    private val purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo
): MvpPresenter<SubscriptionAcknowledgeView>() {

    private fun showInfo(info: AcknowledgeSubscriptionInfo) {
        viewState.acknowledgeSubscription(info)
    }

    fun reset() {

    }

    fun showPurchaseSuccess() {
        presenterScope.launch {
            viewState.completeProgressView()
        }
    }

    fun showPurchaseError() {
        presenterScope.launch {
            viewState.navigateToErrorScreen()
        }
    }

    fun resendPurchaseInfo() {
        presenterScope.launch {
            showInfo(purchasedSubscriptionInfo)
        }
    }

    fun showDelayedMessage() {
        presenterScope.launch {
            // This suspending pause runs in presenterScope, so the thanks screen opens only if the
            // presenter is still alive after 250 ms.
            delay(250)
            viewState.navigateToThanksForPurchaseScreen()
        }
    }

    /**
     * Moxy calls this only when the first view attaches, so initView comes before the first
     * acknowledgement request.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        showInfo(purchasedSubscriptionInfo)
    }

    companion object
}
