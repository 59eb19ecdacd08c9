/*
 * Drives a usage survey screen. One shared survey object holds the chosen usage type and a
 * completed flag, and every action changes it and pushes it to the view. Each attach resets the
 * flag and redraws. Skipping clears the choice and logs the skip, while completing keeps the
 * choice; both then close the survey.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.AppUsageSurveyView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import moxy.MvpPresenter
import moxy.presenterScope
import kotlinx.coroutines.launch
import app.analytics.AvoAnalytics

class AppUsageSurveyPresenter : MvpPresenter<AppUsageSurveyView>() {
    private val usageType = IntroductoryOfferSurvey.AppUsageType()
    private val repository = AvoAnalytics.getInstance()

    /**
     * Stores the type, reports it to analytics and enables Continue only when a type is set. The
     * callers here always pass a non-null type.
     */
    private fun applySelectedType(type: IntroductoryOfferSurveyAppUsageType?) {
        usageType.selectedType = type
        repository.sendAppUsageTypeSelected(usageType.selectedType)
        viewState.setContinueButtonEnabled(usageType.selectedType != null)
        viewState.updateSurvey(usageType)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    override fun attachView(view: AppUsageSurveyView?) {
        super.attachView(view)
        // This runs on every attach, not only the first, so a re-shown view starts from an
        // uncompleted survey but keeps any earlier choice.
        usageType.completed = false
        viewState.initSurvey(usageType)
        viewState.updateSurvey(usageType)
    }

    fun skipSurvey() {
        presenterScope.launch {
            usageType.completed = true
            usageType.selectedType = null
            viewState.updateSurvey(usageType)
            repository.sendAppUsageSurveySkipped()
            viewState.closeSurvey()
        }
    }

    fun updatePersonal(selected: Boolean) {
        presenterScope.launch {
            // A false value (a deselect) is ignored, so the previous choice stays selected.
            if (selected) {
                applySelectedType(IntroductoryOfferSurveyAppUsageType.Personal)
            }
        }
    }

    fun updateWork(selected: Boolean) {
        presenterScope.launch {
            if (selected) {
                applySelectedType(IntroductoryOfferSurveyAppUsageType.Work)
            }
        }
    }

    fun updateEducation(selected: Boolean) {
        presenterScope.launch {
            if (selected) {
                applySelectedType(IntroductoryOfferSurveyAppUsageType.Education)
            }
        }
    }

    fun completeSurvey() {
        presenterScope.launch {
            usageType.completed = true
            viewState.updateSurvey(usageType)
            viewState.closeSurvey()
        }
    }
}
