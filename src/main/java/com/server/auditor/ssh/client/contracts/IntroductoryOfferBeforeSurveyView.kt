package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/** The screen shown before the introductory offer survey. */
interface IntroductoryOfferBeforeSurveyView : MvpView {
    fun onViewReady()
    fun onNavigateBack()
    fun openSurvey()
}
