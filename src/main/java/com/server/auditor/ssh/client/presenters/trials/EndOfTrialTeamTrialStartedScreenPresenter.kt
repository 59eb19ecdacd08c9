/*
 * Drives a Moxy view: on first attach it tells the view how many days remain until the
 * granted-until date and starts its animation, while notifyTrialEnded asks the view to close.
 */
package com.server.auditor.ssh.client.presenters.trials

import com.server.auditor.ssh.client.contracts.trials.EndOfTrialTeamTrialStartedView
import java.util.Calendar
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.hosts.sorting.DateFormatHelper

class EndOfTrialTeamTrialStartedScreenPresenter(
    private val grantedUntilDate: Calendar
) : MvpPresenter<EndOfTrialTeamTrialStartedView>() {

    fun onDismissClicked() {
    }

    fun notifyTrialEnded() {
        // The close is run in the presenter's own coroutine scope, which is tied to the
        // presenter's lifetime.
        presenterScope.launch {
            viewState.onClose()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        val daysLeft = DateFormatHelper.daysBetween(
            grantedUntilDate,
            Calendar.getInstance(),
            5
        )

        // The day count is converted to Int before the view gets it.
        viewState.onTrialGranted(daysLeft.toInt())
        viewState.startAnimation()
    }
}
