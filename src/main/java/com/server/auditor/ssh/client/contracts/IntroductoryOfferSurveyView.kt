package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/** The survey screen: three progress bars over the survey pages, then the offer's outcome. */
interface IntroductoryOfferSurveyView : MvpView {
    fun showInitialState()
    fun setFirstPageProgress(progress: Int)
    fun setSecondPageProgress(progress: Int)
    fun setThirdPageProgress(progress: Int)
    fun setAppUsageProgress(progress: Int)
    fun setManageDevicesProgress(progress: Int)
    fun setProgress(progress: Int)
    fun goBack()
    fun showProgress()
    fun hideProgress()
    fun showOfferGranted(introductoryOfferGranted: IntroductoryOfferGranted)
    fun showOfferUnavailable()
    fun showError()
    fun showEducationStep()
    fun close()
}
