/*
 * Drives an introductory subscription-offer screen: it turns Play Billing offer details into price
 * and trial texts for the view and tracks which free trial the user picked. The annual and monthly
 * offer details and the selected trialType are shared state. loadOfferDetails stores the offers,
 * the load*TrialDate methods read them to switch trialType, and showTrialPlan, acknowledgePurchase
 * and updateTrialEndDate act on whatever trialType holds at that moment. If the load*TrialDate
 * methods run before loadOfferDetails' coroutine has stored the offers, fixed fallback trial
 * lengths are used. Every view update from a public method runs in presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import com.android.billingclient.api.ProductDetails
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.contracts.IntroductoryOfferView
import com.server.auditor.ssh.client.navigation.CurrencyFormatter
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import pricing.PricingPhaseHelper

class IntroductoryOfferPresenter : MvpPresenter<IntroductoryOfferView>() {

    companion object {

        private fun getFormatLocale(): Locale {
            return Locale.getDefault(Locale.Category.FORMAT)
        }

    }

    /**
     * These stay null until loadOfferDetails' coroutine runs, and loadAnnualTrialDate and
     * loadMonthlyTrialDate read them.
     */
    private var annualOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
    private var monthlyOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
    /**
     * The selection starts as a 14-day annual trial and changes only in loadAnnualTrialDate or
     * loadMonthlyTrialDate.
     */
    private var trialType: FreeTrial = FreeTrial.AnnualFreeTrial()
    private val settings = AppStorage.getInstance()
    private val analytics = AvoAnalytics.getInstance()
    /**
     * The locale is resolved lazily, on the first price format, from the FORMAT category rather
     * than the display locale.
     */
    private val locale: Locale by lazy { getFormatLocale() }

    override fun attachView(view: IntroductoryOfferView) {
        super.attachView(view)
        // The current selection is re-sent on every attach, not just the first, so a recreated
        // view shows the same highlighted offer.
        viewState.onOfferSelected(trialType)
    }

    private fun updateTrialEndDate() {
        val calendar = Calendar.getInstance()
        // Calendar rolls over month and year ends, so adding 14 days late in a month lands in the
        // next month.
        calendar.add(Calendar.DAY_OF_MONTH, trialType.trialDays)
        viewState.showPaymentChargeDate(calendar)
    }

    private fun showAnnualOffer(details: ProductDetails.SubscriptionOfferDetails) {
        annualOfferDetails = details
        // The free trial is the pricing phase with a zero price
        val trial = details.pricingPhases.pricingPhaseList.firstOrNull { it.priceAmountMicros == 0L }
        // The last phase is treated as the recurring price; last() throws NoSuchElementException
        // if the phase list is empty.
        val standardPlan = details.pricingPhases.pricingPhaseList.last()
        val trialDaysCount = trial?.let {
            PricingPhaseHelper.getTrialDays(it)
        } ?: 0
        val price = PricingPhaseHelper.getPrice(standardPlan)
        val currency = Currency.getInstance(standardPlan.priceCurrencyCode)
        // The symbol depends on the format locale, e.g. USD in Locale.US gives "$".
        val currencySymbol = currency.getSymbol(locale)
        val priceWithCurrencyCode =
            CurrencyFormatter.INSTANCE.formatPrice(currencySymbol, PricingPhaseHelper.formatPrice(standardPlan))
        // The monthly figure is derived from the annual standard price by
        // PricingPhaseHelper.toMonthlyPrice and formatted in the same currency.
        val perMonthPrice = CurrencyFormatter.INSTANCE.formatPrice(
            currencySymbol,
            PricingPhaseHelper.formatAmount(currency, PricingPhaseHelper.toMonthlyPrice(price))
        )
        viewState.showAnnualOfferPrices(
            trialDaysCount, priceWithCurrencyCode, perMonthPrice
        )
    }

    private fun showMonthlyOffer(details: ProductDetails.SubscriptionOfferDetails) {
        monthlyOfferDetails = details
        val trial = details.pricingPhases.pricingPhaseList.firstOrNull { it.priceAmountMicros == 0L }
        val standardPlan = details.pricingPhases.pricingPhaseList.last()
        val trialDaysCount = trial?.let {
            PricingPhaseHelper.getTrialDays(it)
        } ?: 0
        val currencySymbol =
            Currency.getInstance(standardPlan.priceCurrencyCode).getSymbol(locale)
        val priceWithCurrencyCode =
            PricingPhaseHelper.formatPrice(standardPlan).let {
                CurrencyFormatter.INSTANCE.formatPrice(currencySymbol, it)
            }
        viewState.showMonthlyOfferPrice(
            trialDaysCount, priceWithCurrencyCode
        )
    }

    fun loadOfferDetails(
        proAnnualOfferDetails: ProductDetails.SubscriptionOfferDetails,
        proMonthlyOfferDetails: ProductDetails.SubscriptionOfferDetails
    ) {
        // A single coroutine keeps the annual offer shown before the monthly one.
        presenterScope.launch {
            showAnnualOffer(proAnnualOfferDetails)
            showMonthlyOffer(proMonthlyOfferDetails)
        }
    }

    fun onPurchaseSuccess() {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            viewState.closeFlow()
        }
    }

    fun acknowledgePurchase(purchasedSubscription: AcknowledgeSubscriptionInfo) {
        presenterScope.launch {
            val apiKey = settings.getApiKey()
            // The username is null when no API key is stored, and the trial length comes from the
            // current trialType, e.g. "14" for the default annual trial.
            analytics.trackTrialStarted(
                apiKey?.username,
                KeyActionsContract.Source.INTRODUCTORY_OFFER,
                KeyActionsContract.Method.EMAIL,
                true,
                trialType.trialDays.toString()
            )
            viewState.hideProcessingDialog()
            viewState.onSubscriptionAcknowledged(purchasedSubscription)
        }
    }

    fun onTrialActivated() {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            // The charge date shown follows the trial the user currently has selected, not a date
            // returned by the store.
            updateTrialEndDate()
        }
    }

    fun onTrialRestored() {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            updateTrialEndDate()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onScreenShown()
        analytics.trackIntroductoryOfferShown()
    }

    fun onOfferUnavailable() {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            viewState.showSubscriptionNotRestoredDialog()
        }
    }

    fun onTrialDismissed() {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            updateTrialEndDate()
        }
    }

    /**
     * This exists so callers can route an outcome that needs no reaction.
     */
    fun onNoOp() = Unit

    /** Start trial: the store account's purchases are restored first, and the offer follows. */
    fun showLoading() {
        presenterScope.launch {
            viewState.refreshOfferState()
        }
    }

    /** The store has no offer details: its billing services are unavailable. */
    fun hideLoading() {
        presenterScope.launch {
            viewState.showServicesUnavailable()
        }
    }

    fun showTrialPlan() {
        presenterScope.launch {
            // The when is exhaustive over the sealed FreeTrial, so adding a subclass forces a
            // branch here.
            val requestedPlan = when (trialType) {
                is FreeTrial.AnnualFreeTrial -> BillingSubscriptionType.Pro(ProSubscriptionType.AnnualFreeTrial)
                is FreeTrial.MonthlyFreeTrial -> BillingSubscriptionType.Pro(ProSubscriptionType.MonthlyFreeTrial)
            }
            viewState.onPurchaseRequested(requestedPlan)
        }
    }

    fun showIntroOffer() {
        presenterScope.launch {
            // The store has no trial offer for this account: the app's own offer follows the
            // survey, and back may return here.
            viewState.openSurvey(true)
        }
    }

    fun showError() {
        presenterScope.launch {
            viewState.onContactSupport()
        }
    }

    fun loadAnnualTrialDate() {
        presenterScope.launch {
            val trial = annualOfferDetails?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull { it.priceAmountMicros == 0L }
            // If the annual offer isn't loaded yet or has no zero-priced phase, the trial falls
            // back to 14 days.
            trialType = FreeTrial.AnnualFreeTrial(trial?.let { PricingPhaseHelper.getTrialDays(it) } ?: 14)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, trialType.trialDays)
            viewState.showFirstChargeDate(calendar)
        }
    }

    fun loadMonthlyTrialDate() {
        presenterScope.launch {
            val trial = monthlyOfferDetails?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull { it.priceAmountMicros == 0L }
            // The monthly trial falls back to 3 days on the same conditions.
            trialType = FreeTrial.MonthlyFreeTrial(trial?.let { PricingPhaseHelper.getTrialDays(it) } ?: 3)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, trialType.trialDays)
            viewState.showFirstChargeDate(calendar)
        }
    }

    /**
     * Only the annual variant has a default length; as data classes, two selections are equal when
     * their type and trialDays match.
     */
    sealed class FreeTrial(open val trialDays: Int) {
        data class AnnualFreeTrial(override val trialDays: Int = 14) : FreeTrial(trialDays)
        data class MonthlyFreeTrial(override val trialDays: Int) : FreeTrial(trialDays)
    }

}
