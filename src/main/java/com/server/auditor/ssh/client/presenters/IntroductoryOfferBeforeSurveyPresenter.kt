/*
 * Turns the screen's attach, back and continue events into view calls, launching the back and
 * continue calls in presenterScope; its only state is the constructor flag.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IntroductoryOfferBeforeSurveyView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/** The screen before the survey: continue opens the survey; back leaves only when allowed. */
class IntroductoryOfferBeforeSurveyPresenter(
    private val isAllowBackNavigation: Boolean
) : MvpPresenter<IntroductoryOfferBeforeSurveyView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onViewReady()
    }

    fun handleBack() {
        presenterScope.launch {
            // When back is not allowed, the call is dropped and nothing is sent to the view.
            if (isAllowBackNavigation) viewState.onNavigateBack()
        }
    }

    fun onContinueClick() {
        presenterScope.launch {
            viewState.openSurvey()
        }
    }
}
