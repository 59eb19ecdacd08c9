/*
 * Runs a free-trial promotion screen. On first attach it shows a purchase-success state and sends
 * a shown event tagged with a session id. Its public methods then switch what the view displays,
 * such as the trial period or a renew dialog, each inside a presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.SubscriptionView
import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.UUID

class FreeOpenAiPromotionPresenter : MvpPresenter<SubscriptionView>() {

    companion object {
        /**
         * Fourteen-day period shown only when a free trial is available.
         */
        private val trialPeriod = SubscriptionPeriodInfo.Days(14)
    }

    private val analytics = AvoAnalytics.getInstance()
    /**
     * Generated randomly for each presenter instance, so every instance reports its own id.
     */
    private val sessionId = UUID.randomUUID().toString()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Unlike the public methods, this runs directly rather than in a launched coroutine.
        viewState.showPurchaseSuccess()

        analytics.sendFreeOpenAiPromotionShownEvent(sessionId)
    }

    fun trackPromotionView() {
        presenterScope.launch {
            // The launched coroutine does no work.
        }
    }

    fun showPromotionState(isFreeTrialAvailable: Boolean) {
        presenterScope.launch {
            if (isFreeTrialAvailable) {
                viewState.showSubscriptionPeriod(trialPeriod)
            } else {
                viewState.showRenewDialog()
            }
        }
    }

    fun resetCounter() {
        presenterScope.launch {
            viewState.showDiscount(0)
        }
    }

    fun showPromotionDetails() {
        presenterScope.launch {
            viewState.hideTrialBanner()
        }
    }
}
