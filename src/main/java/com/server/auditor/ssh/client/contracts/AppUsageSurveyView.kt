package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/** The survey page that asks what the app is used for. */
interface AppUsageSurveyView : MvpView {
    fun initView()
    fun initSurvey(usageType: IntroductoryOfferSurvey.AppUsageType?)
    fun updateSurvey(usageType: IntroductoryOfferSurvey.AppUsageType)
    fun setContinueButtonEnabled(enabled: Boolean)
    fun closeSurvey()
}
