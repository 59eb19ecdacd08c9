/*
 * Commands from the introductory offer presenter to its screen: showing store prices and charge
 * dates, starting a purchase, showing and hiding a processing dialog, and the acknowledgement,
 * survey and close steps that follow.
 */
package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.presenters.IntroductoryOfferPresenter
import java.util.Calendar
import moxy.MvpView

/** The introductory offer screen: the store's free-trial offers, their purchase and what follows. */
interface IntroductoryOfferView : MvpView {
    fun onScreenShown()
    fun onOfferSelected(selectedIntroductoryOffer: IntroductoryOfferPresenter.FreeTrial)
    /**
     * Prices arrive as strings and the trial length as a day count.
     */
    fun showAnnualOfferPrices(days: Int, pricePerYear: String, pricePerMonth: String)
    fun showMonthlyOfferPrice(days: Int, price: String)
    fun showFirstChargeDate(paymentChargeDate: Calendar)
    fun showPaymentChargeDate(paymentChargeDate: Calendar)
    fun showServicesUnavailable()
    fun showSubscriptionNotRestoredDialog()
    fun onContactSupport()
    fun refreshOfferState()
    /**
     * The flag chooses whether the screen shown before the survey comes first.
     */
    fun openSurvey(showBeforeSurvey: Boolean)
    fun onPurchaseRequested(subscriptionType: BillingSubscriptionType.Pro)
    fun showProcessingDialog()
    fun hideProcessingDialog()
    fun onSubscriptionAcknowledged(purchasedSubscription: AcknowledgeSubscriptionInfo)
    fun closeFlow()
}
