/*
 * Drives a multi-step survey that leads to an introductory free-trial offer. Each answer callback
 * stores its selection in a shared stage object and reports progress to the view. Completing the
 * needed-tools step triggers a user-type check, and only Starter users go on from there. Education
 * users are sent to a further step. Other Starter users go to an eligibility request, which may
 * grant the trial, close the flow, show an unavailable state or show an error. The job field stops
 * a second request from starting while one is still pending.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AnalyticsTypes.AnalyticsScreen
import app.analytics.AnalyticsTypes.AnalyticsSource
import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyView
import com.server.auditor.ssh.client.models.UserType
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.accounts.AccountAccessStore
import app.accounts.IntroductoryOfferPreferences
import domain.TrialSubscriptionUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.trialpromo.KeyValueStore as TrialPromoShowedInteractor
import account.subscription.AccountUserType
import account.subscription.TrialSubscriptionRepository

class IntroductoryOfferSurveyScreenPresenter : MvpPresenter<IntroductoryOfferSurveyView>() {

    companion object {
        const val SURVEY_STEPS_COUNT = 8
    }

    /**
     * Holds the running eligibility request. It is non-null while a request is in flight and is
     * set back to null once the result has been shown.
     */
    private var job: Job? = null

    /**
     * Collects the answers from every survey step; only appUsage is read back, to decide the
     * education branch.
     */
    private val stage = IntroductoryOfferSurveyStage()

    private val termiusStorage = TermiusStorage.getInstance()
    private val analytics = AvoAnalytics.getInstance()

    private val syncServiceHelper = ServiceContainer.getInstance().syncServiceHelper
    private val syncUseCase = ServiceLocator.run {
        val apiClientFactory = getSyncApiClientFactory()

        TrialSubscriptionUseCase(
            repository = TrialSubscriptionRepository(apiClientFactory, getIoDispatcher())
        )
    }

    private val offerStorage = IntroductoryOfferPreferences(termiusStorage)
    private val userTypeUseCase = ServiceLocator.run {
        AccountUserType(
            termiusStorage,
            getKeyStore(),
            TrialPromoShowedInteractor(termiusStorage.insensitiveKeyValueRepository),
            AccountAccessStore(getKeyStore())
        )
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showInitialState()
    }

    /**
     * Runs on every attach, including a re-attach after the view is recreated, so the three page
     * progress bars are set to full each time rather than once like the initial state.
     */
    override fun attachView(view: IntroductoryOfferSurveyView) {
        super.attachView(view)
        viewState.setFirstPageProgress(100)
        viewState.setSecondPageProgress(100)
        viewState.setThirdPageProgress(100)
    }

    fun onAppUsageSelected(selectedAppUsageType: IntroductoryOfferSurvey.AppUsageType) {
        presenterScope.launch {
            stage.appUsage = selectedAppUsageType
            // A completed selection shows full progress (100), and an incomplete one resets it to
            // 0.
            viewState.setAppUsageProgress(if (selectedAppUsageType.isCompleted()) 100 else 0)
        }
    }


    fun onBackClicked() {
        presenterScope.launch {
            viewState.goBack()
        }
    }

    fun onManageDevicesSelected(selectedManageDevices: IntroductoryOfferSurvey.ManageDevices) {
        presenterScope.launch {
            stage.manageDevices = selectedManageDevices
            viewState.setManageDevicesProgress(if (selectedManageDevices.isCompleted()) 100 else 0)
        }
    }

    /**
     * Unlike the other steps, completing this one moves the flow on by checking the user type,
     * while an incomplete selection only resets progress to 0.
     */
    fun onNeededToolsSelected(selectedNeededTools: IntroductoryOfferSurvey.NeededTools) {
        presenterScope.launch {
            stage.neededTools = selectedNeededTools
            when (selectedNeededTools.isCompleted()) {
                false -> viewState.setProgress(0)
                true -> checkUserType()
            }
        }
    }

    fun onRetryClicked() {
        presenterScope.launch {
            checkOfferEligibility()
        }
    }

    private fun checkOfferEligibility() {
        // A request is already running.
        if (job != null) {
            return
        }

        job = presenterScope.launch {
            viewState.showProgress()
            // Each of the four results leads to a different screen state, and progress is hidden
            // afterwards in every case.
            when (syncUseCase.execute()) {
                TrialSubscriptionUseCase.Result.Success -> {
                    // On success a profile and bulk sync is started before analytics is tracked
                    // and the granted offer is shown; the username is null when no API key is
                    // stored.
                    syncServiceHelper.startProfileAndBulkSync()
                    val apiKey = termiusStorage.apiKey

                    analytics.trackSurveyCompleted(
                        username = apiKey?.username,
                        surveyName = AnalyticsScreen.SEGMENTATION_ONBOARDING,
                        surveyID = AnalyticsSource.EMAIL,
                        isSkipped = false,
                        surveyAnswers = "14"
                    )

                    viewState.showOfferGranted(IntroductoryOfferGranted.FreeTrial)
                }

                TrialSubscriptionUseCase.Result.Declined -> {
                    // A declined trial clears the stored flag so the introductory offer flow is
                    // not needed again, then closes the screen.
                    offerStorage.isIntroductoryOfferFlowNeeded = false
                    viewState.close()
                }

                TrialSubscriptionUseCase.Result.Unavailable -> {
                    viewState.showOfferUnavailable()
                }

                TrialSubscriptionUseCase.Result.Error -> viewState.showError()
            }

            viewState.hideProgress()
            // Clearing the job lets a later retry start a new request.
            job = null
        }
    }

    /**
     * Shows full progress and waits 700 ms before loading the user type, then routes the flow; it
     * is called only when the needed-tools step is completed.
     */
    private suspend fun checkUserType() {
        viewState.setProgress(100)
        delay(700)

        val isEducation = stage.appUsage.selectedType is IntroductoryOfferSurveyAppUsageType.Education
        val userType = userTypeUseCase.loadUserType()

        // Only Starter users continue with the offer; everyone else leaves the flow.
        when (userType) {
            is UserType.BusinessTeamMember,
            is UserType.BusinessTeamOwner,
            is UserType.Pro,
            is UserType.ProTrial,
            is UserType.TeamMember,
            is UserType.TeamOwner,
            is UserType.TeamTrialOwner,
            is UserType.TeamTrialWithPro,
            is UserType.GitHubTeacher,
            is UserType.GitHubStudent,
            UserType.Undefined -> {
                offerStorage.isIntroductoryOfferFlowNeeded = false
                viewState.close()
            }

            is UserType.Starter -> {
                when (isEducation) {
                    true -> viewState.showEducationStep()
                    false -> checkOfferEligibility()
                }
            }
        }
    }

    /**
     * Mutable holder for the three step answers, each starting from its type's default value.
     */
    data class IntroductoryOfferSurveyStage(
        var appUsage: IntroductoryOfferSurvey.AppUsageType = IntroductoryOfferSurvey.AppUsageType(),
        var manageDevices: IntroductoryOfferSurvey.ManageDevices = IntroductoryOfferSurvey.ManageDevices(),
        var neededTools: IntroductoryOfferSurvey.NeededTools = IntroductoryOfferSurvey.NeededTools(),
    )
}
