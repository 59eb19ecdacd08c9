package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferFreeView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpPresenter
import moxy.presenterScope
import offers.FreeTrialRepository
import app.accounts.IntroductoryOfferPreferences
import app.sync2.StudentStatusRepository
import education.StudentStatusApiRepository
import account.subscription.TrialSubscriptionRepository
import analytics.AvoAnalytics
import analytics.AvoTypes
import app.di.ServiceContainer
import app.di.ServiceLocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Presenter for the student offer screen: first verifies student status, then can fall back to
 * requesting a free trial.
 */
class IntroductoryOfferFreeForStudentsPresenter : MvpPresenter<IntroductoryOfferFreeView>() {
    private val storage = TermiusStorage.getInstance()
    /**
     * Read once at construction; may be null when no API key is stored, and is passed on as is to
     * the denied view and trial analytics.
     */
    private val username = storage.getApiKey()?.username
    private var job: Job? = null

    /**
     * Decides what onContinueClicked retries; checkEducation and obtainFreeTrial each set it when
     * they run.
     */
    private var state: OfferState = OfferState.LinkGitHubStudentAccount

    private sealed class OfferState {
        data object LinkGitHubStudentAccount : OfferState()
        data object ObtainFreeTrialSubscription : OfferState()
    }

    private val analytics = AvoAnalytics.getInstance()
    private val subscriptionHelper = IntroductoryOfferPreferences(storage)
    private val syncHelper = ServiceContainer.getInstance().getSyncServiceHelper()
    private val educationVerifier = StudentStatusRepository(
        StudentStatusApiRepository(
            ServiceLocator.provideSyncRestApiClientFactory(),
            ServiceLocator.provideIoDispatcher()
        )
    )
    private val freeTrialRepository = FreeTrialRepository(
        TrialSubscriptionRepository(
            ServiceLocator.provideSyncRestApiClientFactory(),
            ServiceLocator.provideIoDispatcher()
        )
    )

    fun onStart() {
    }

    fun onStudentAccountLinked() {
        presenterScope.launch {
            viewState.setEducationButtonEnabled(true)
            viewState.setEducationButtonState(ProgressButton.ButtonState.Idle)

            viewState.proceedAfterAccountLinked()
        }
    }

    fun onConfirmOffer() {
        presenterScope.launch {
            analytics.trackStudentOfferConfirmed()
            checkEducation()
        }
    }

    fun showLoadedState() {
        viewState.setEducationButtonEnabled(true)
        viewState.setEducationButtonState(ProgressButton.ButtonState.Idle)
    }

    fun onEducationVerified() {
        presenterScope.launch {
            viewState.setEducationButtonEnabled(false)
            viewState.setEducationButtonState(ProgressButton.ButtonState.Loading)

            when (val result = educationVerifier.verifyStudentStatus()) {
                is StudentStatusRepository.Result.Granted -> {
                    // Sync is started before the granted view so the new entitlement can be picked
                    // up without waiting for the user.
                    syncHelper.startProfileAndBulkSync()
                    viewState.showOfferGranted(IntroductoryOfferGranted.Education)
                }

                is StudentStatusRepository.Result.Denied -> Unit
                is StudentStatusRepository.Result.Unavailable -> viewState.showOfferUnavailable()
                is StudentStatusRepository.Result.NetworkError,
                is StudentStatusRepository.Result.Failure -> viewState.showNetworkError()
            }

            // Buttons are re-enabled after every outcome, including Denied, which shows nothing
            // here.
            viewState.setEducationButtonEnabled(true)
            viewState.setEducationButtonState(ProgressButton.ButtonState.Idle)
        }
    }

    fun onCompleted() {
        presenterScope.launch {
            viewState.setEducationButtonEnabled(true)
            viewState.setEducationButtonState(ProgressButton.ButtonState.Idle)

            viewState.closeScreen()
        }
    }

    fun onRetry() {
        presenterScope.launch {
            obtainFreeTrial()
        }
    }

    fun onContinueClicked() {
        presenterScope.launch {
            when(state) {
                is OfferState.LinkGitHubStudentAccount -> checkEducation()
                is OfferState.ObtainFreeTrialSubscription -> obtainFreeTrial()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initView()
        analytics.trackStudentOfferScreenShown()
    }

    private suspend fun checkEducation() {
        // Recorded before the request so that, after a failure, Continue retries the education
        // check.
        state = OfferState.LinkGitHubStudentAccount
        viewState.setEducationButtonEnabled(false)
        viewState.setEducationButtonState(ProgressButton.ButtonState.Loading)

        when (val result = educationVerifier.verifyStudentStatus()) {
            is StudentStatusRepository.Result.Granted -> {
                // Cleared before finishing so the offer flow is not shown again once student
                // status is granted.
                subscriptionHelper.setIntroductoryOfferFlowNeeded(false)
                viewState.finishWithResult(102)
            }
            is StudentStatusRepository.Result.Denied -> viewState.showStudentStatusDenied(username)
            is StudentStatusRepository.Result.Unavailable -> viewState.showOfferUnavailable()

            is StudentStatusRepository.Result.NetworkError,
            is StudentStatusRepository.Result.Failure -> viewState.showNetworkError()
        }

        viewState.setEducationButtonEnabled(true)
        viewState.setEducationButtonState(ProgressButton.ButtonState.Idle)
    }

    /**
     * Guarded by job so repeated taps or onRetry while a request is in flight are ignored until
     * the running one clears job.
     */
    private fun obtainFreeTrial() {
        // Only one free trial request runs at a time
        if (job != null) return
        // The check above and this assignment both happen on the presenter's scope thread, so no
        // second launch can slip between them.
        job = presenterScope.launch {
            state = OfferState.ObtainFreeTrialSubscription
            viewState.setFreeTrialButtonEnabled(false)
            viewState.setFreeTrialButtonState(ProgressButton.ButtonState.Loading)

            when (val result = freeTrialRepository.requestFreeTrial()) {
                is FreeTrialRepository.Result.Granted -> {
                    syncHelper.startProfileAndBulkSync()
                    analytics.trackTrialStarted(
                        username,
                        AvoTypes.ScreenSource.STUDENT_SCREEN,
                        AvoTypes.AuthMethod.EMAIL,
                        false,
                        "14"
                    )
                    viewState.showOfferGranted(IntroductoryOfferGranted.FreeTrial)
                }
                is FreeTrialRepository.Result.Rejected -> {
                    // A rejected trial ends the flow like a granted education check, so the
                    // introductory offer is not shown again.
                    subscriptionHelper.setIntroductoryOfferFlowNeeded(false)
                    viewState.finishWithResult(103)
                }
                is FreeTrialRepository.Result.Unavailable -> {
                    viewState.showOfferUnavailable()
                }
                is FreeTrialRepository.Result.NetworkError -> {
                    viewState.showNetworkError()
                }
            }

            viewState.setFreeTrialButtonEnabled(true)
            viewState.setFreeTrialButtonState(ProgressButton.ButtonState.Idle)
            // Cleared last so the guard stays closed until the buttons are restored; an exception
            // or cancellation before here leaves job set and blocks later requests.
            job = null
        }
    }
}
