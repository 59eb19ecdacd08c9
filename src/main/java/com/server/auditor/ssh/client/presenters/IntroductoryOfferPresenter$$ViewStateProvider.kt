/*
 * Supplies IntroductoryOfferViewState for the introductory offer screen. Each view call is
 * forwarded to CommandViewState's state or once, with its arguments captured in a lambda. Screen
 * setup, offer selection, the two price setters, the first charge date and the processing dialog
 * go through state, and the rest go through once. The provider returns a new view state on every
 * call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.IntroductoryOfferView
import java.util.Calendar
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `IntroductoryOfferPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IntroductoryOfferViewState()
}

class IntroductoryOfferViewState : CommandViewState<IntroductoryOfferView>(), IntroductoryOfferView {
    override fun onScreenShown() = state("onScreenShown") { it.onScreenShown() }
    override fun onOfferSelected(selectedIntroductoryOffer: IntroductoryOfferPresenter.FreeTrial) =
        state("onOfferSelected") { it.onOfferSelected(selectedIntroductoryOffer) }
    override fun showAnnualOfferPrices(days: Int, pricePerYear: String, pricePerMonth: String) =
        state("showAnnualOfferPrices") { it.showAnnualOfferPrices(days, pricePerYear, pricePerMonth) }
    override fun showMonthlyOfferPrice(days: Int, price: String) = state("showMonthlyOfferPrice") { it.showMonthlyOfferPrice(days, price) }
    /**
     * showFirstChargeDate and showPaymentChargeDate both take a Calendar but take different paths:
     * this one uses state and the next uses once.
     */
    override fun showFirstChargeDate(paymentChargeDate: Calendar) = state("showFirstChargeDate") { it.showFirstChargeDate(paymentChargeDate) }
    override fun showPaymentChargeDate(paymentChargeDate: Calendar) = once("showPaymentChargeDate") { it.showPaymentChargeDate(paymentChargeDate) }
    override fun showServicesUnavailable() = once("showServicesUnavailable") { it.showServicesUnavailable() }
    override fun showSubscriptionNotRestoredDialog() = once("showSubscriptionNotRestoredDialog") { it.showSubscriptionNotRestoredDialog() }
    override fun onContactSupport() = once("onContactSupport") { it.onContactSupport() }
    override fun refreshOfferState() = once("refreshOfferState") { it.refreshOfferState() }
    /**
     * The showBeforeSurvey flag travels inside the lambda, and the tag is the same whichever value
     * is passed.
     */
    override fun openSurvey(showBeforeSurvey: Boolean) = once("openSurvey") { it.openSurvey(showBeforeSurvey) }
    override fun onPurchaseRequested(subscriptionType: BillingSubscriptionType.Pro) = once("onPurchaseRequested") { it.onPurchaseRequested(subscriptionType) }
    /**
     * Show and hide share the tag "processingDialog", which is the only shared tag in this class.
     */
    override fun showProcessingDialog() = state("processingDialog") { it.showProcessingDialog() }
    override fun hideProcessingDialog() = state("processingDialog") { it.hideProcessingDialog() }
    override fun onSubscriptionAcknowledged(purchasedSubscription: AcknowledgeSubscriptionInfo) =
        once("onSubscriptionAcknowledged") { it.onSubscriptionAcknowledged(purchasedSubscription) }
    override fun closeFlow() = once("closeFlow") { it.closeFlow() }
}
