/*
 * Drives the trial-extension promotion screen: on first view attach it reports the screen as shown
 * through the analytics instance, then tells the view to show it. Each user action launches a
 * coroutine in presenterScope that reports to analytics where needed and then updates the view.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.contracts.ProTrialExtensionPromotionView

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

import app.analytics.AvoAnalytics

class ProTrialExtensionPromotionPresenter : MvpPresenter<ProTrialExtensionPromotionView>() {

    /**
     * Despite its name, this holds the shared analytics instance; every call on it here is a
     * report.
     */
    private val trialInteractor: AvoAnalytics = AvoAnalytics.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            trialInteractor.reportPromotionScreenShown()
            viewState.showPromotionScreen()
        }
    }

    fun showExtendedTrial() {
        presenterScope.launch {
            viewState.showExtendedTrialSuccess()
        }
    }

    fun onTrialDeclined() {
        presenterScope.launch {
            trialInteractor.reportTrialExtensionChoice(false)
            viewState.closeScreen()
        }
    }

    fun onTrialDismissed() {
        presenterScope.launch {
            trialInteractor.reportTrialDismissed()
            viewState.showTrialDismissed()
        }
    }

    /**
     * Empty body, so a back press has no effect here.
     */
    fun onBackPressed() {
        //Do nothing
    }

    fun showTrialError() {
        presenterScope.launch {
            viewState.showError()
        }
    }

}
