package com.server.auditor.ssh.client.presenters

import android.app.Activity
import com.server.auditor.ssh.client.contracts.IntroductoryOfferCongratulationsView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The congratulations screen: names the offer the user got and, for a purchase, the days of full
 * access until the first charge; continuing (or going back) closes the flow with RESULT_OK.
 */
class IntroductoryOfferCongratulationsPresenter(
    private val introductoryOfferGranted: IntroductoryOfferGranted?,
) : MvpPresenter<IntroductoryOfferCongratulationsView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.onViewReady()
            viewState.startAnimation()
            introductoryOfferGranted?.let { viewState.showOfferType(it) }
            viewState.showAccessDays(accessDays())
        }
    }

    /** Whole days from now to the first charge of a purchase; null for the other offers. */
    private fun accessDays(): Int? {
        val purchased = introductoryOfferGranted as? IntroductoryOfferGranted.Purchased ?: return null
        val millis = purchased.firstPaymentChargeDate.timeInMillis - Calendar.getInstance().timeInMillis
        return TimeUnit.MILLISECONDS.toDays(millis).toInt().coerceAtLeast(0)
    }

    fun onContinueClick() {
        presenterScope.launch { viewState.finishWithResult(Activity.RESULT_OK) }
    }

    fun handleBack() {
        onContinueClick()
    }
}
