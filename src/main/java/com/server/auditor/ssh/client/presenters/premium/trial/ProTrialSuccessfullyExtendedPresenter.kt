/*
 * Drives the screen shown after a trial extension. When the first view attaches, one
 * presenterScope coroutine logs the screen-shown analytics event, hands the extended-until date to
 * the view and then starts the confetti animation, in that order. closeView asks the view to close
 * itself.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.ProTrialSuccessfullyExtendedView
import java.util.Calendar
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ProTrialSuccessfullyExtendedPresenter(private val extendedUntilDate: Calendar) :
    MvpPresenter<ProTrialSuccessfullyExtendedView>() {

    private val premiumManager = AvoAnalytics.getInstance()

    fun onCloseClicked() {
        // Nothing to handle here
    }

    fun closeView() {
        presenterScope.launch { viewState.closeScreen() }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            premiumManager.reportTrialExtendedScreenShown()
            viewState.onExtendedUntilDateChanged(extendedUntilDate)
            viewState.startConfettiAnimation()
        }
    }
}
