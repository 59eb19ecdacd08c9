/*
 * Drives a student-offer screen with two paths: checking the user's student status on the server,
 * or requesting a free trial subscription instead. Each button handler launches a coroutine in
 * presenterScope. That coroutine disables the matching progress button and awaits a repository
 * result. It then sends the view to a granted, link-account, service-unavailable or network-error
 * screen, and finally restores the button. The state field records which of the two requests ran
 * last, so onRetryClicked repeats that one.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferFreeView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpPresenter
import moxy.presenterScope
import app.accounts.IntroductoryOfferPreferences
import app.sync2.StudentStatusRepository
import account.subscription.TrialSubscriptionRepository
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import android.app.Activity
import app.di.ServiceContainer
import app.di.ServiceLocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class IntroductoryOfferFreeForStudentsPresenter : MvpPresenter<IntroductoryOfferFreeView>() {
    private val storage = TermiusStorage.getInstance()
    /**
     * Read once at construction; null when storage holds no API key, and later passed as is to
     * trial analytics and, through orEmpty, to openLinkGithubAccount.
     */
    private val username = storage.getApiKey()?.username
    /**
     * Non-null while a trial request coroutine is running; obtainFreeTrial checks it to drop
     * repeat requests, and the coroutine clears it as its last step.
     */
    private var job: Job? = null

    /**
     * Starts as LinkGitHubStudentAccount, so a retry before any request has run calls
     * checkEducation.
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
        ServiceLocator.provideSyncRestApiClientFactory(),
        ServiceLocator.provideIoDispatcher()
    )
    private val freeTrialRepository = TrialSubscriptionRepository(
        ServiceLocator.provideSyncRestApiClientFactory(),
        ServiceLocator.provideIoDispatcher()
    )

    fun onStart() {
    }

    /**
     * Re-enables the primary button, then calls onEducationVerified, which launches its own
     * coroutine and disables the button again while the check runs.
     */
    fun onStudentAccountLinked() {
        presenterScope.launch {
            viewState.setPrimaryButtonEnabled(true)
            viewState.setPrimaryButtonState(ProgressButton.ButtonState.Default)

            onEducationVerified()
        }
    }

    fun onPrimaryButtonClicked() {
        presenterScope.launch {
            analytics.trackStudentOfferConfirmed()
            checkEducation()
        }
    }

    fun showLoadedState() {
        viewState.setPrimaryButtonEnabled(true)
        viewState.setPrimaryButtonState(ProgressButton.ButtonState.Default)
    }

    /**
     * Unlike checkEducation, a Success with isStudent false changes nothing here, and a positive
     * result starts a profile and bulk sync before showing the Education grant. It never sets
     * state, so a retry after its errors repeats whichever request set state last.
     */
    fun onEducationVerified() {
        presenterScope.launch {
            viewState.setPrimaryButtonEnabled(false)
            viewState.setPrimaryButtonState(ProgressButton.ButtonState.Indeterminate)

            // NotFoundError, NoPermissions and ThrottlingError lead to the service-unavailable
            // screen; any other non-Success result opens the network error screen.
            when (val result = educationVerifier.checkStudentStatus()) {
                is StudentStatusRepository.StudentCheckResult.Success -> if (!result.isStudent) Unit else {
                    syncHelper.startProfileAndBulkSync()
                    viewState.showIntroductoryOfferGranted(IntroductoryOfferGranted.Education)
                }

                is StudentStatusRepository.StudentCheckResult.NotFoundError,
                is StudentStatusRepository.StudentCheckResult.NoPermissions,
                is StudentStatusRepository.StudentCheckResult.ThrottlingError -> viewState.showServiceUnavailableScreen()
                else -> viewState.openNetworkErrorScreen()
            }

            // Runs after every branch, so the button comes back to Default whatever the outcome.
            viewState.setPrimaryButtonEnabled(true)
            viewState.setPrimaryButtonState(ProgressButton.ButtonState.Default)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.setPrimaryButtonEnabled(true)
            viewState.setPrimaryButtonState(ProgressButton.ButtonState.Default)

            viewState.finishWithResult(Activity.RESULT_CANCELED)
        }
    }

    fun onSecondaryButtonClicked() {
        presenterScope.launch {
            obtainFreeTrial()
        }
    }

    /**
     * state is read when this coroutine runs; for example, after a failed trial request it holds
     * ObtainFreeTrialSubscription, so the trial is requested again.
     */
    fun onRetryClicked() {
        presenterScope.launch {
            when(state) {
                is OfferState.LinkGitHubStudentAccount -> checkEducation()
                is OfferState.ObtainFreeTrialSubscription -> obtainFreeTrial()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.showServiceUnavailable()
        analytics.trackStudentOfferScreenShown()
    }

    /**
     * Suspends on the status check, so each caller runs it inside presenterScope.launch. Setting
     * state first makes a later retry repeat this check.
     */
    private suspend fun checkEducation() {
        state = OfferState.LinkGitHubStudentAccount
        viewState.setPrimaryButtonEnabled(false)
        viewState.setPrimaryButtonState(ProgressButton.ButtonState.Indeterminate)

        when (val result = educationVerifier.checkStudentStatus()) {
            is StudentStatusRepository.StudentCheckResult.Success -> if (!result.isStudent) viewState.openLinkGithubAccount(username.orEmpty()) else {
                subscriptionHelper.setIntroductoryOfferFlowNeeded(false)
                viewState.finishWithResult(102)
            }
            is StudentStatusRepository.StudentCheckResult.NotFoundError,
            is StudentStatusRepository.StudentCheckResult.NoPermissions,
            is StudentStatusRepository.StudentCheckResult.ThrottlingError -> viewState.showServiceUnavailableScreen()

            else -> viewState.openNetworkErrorScreen()
        }

        viewState.setPrimaryButtonEnabled(true)
        viewState.setPrimaryButtonState(ProgressButton.ButtonState.Default)
    }

    /**
     * Not suspend: the work runs in its own launched coroutine whose Job is stored in job, so a
     * click while a request is pending returns at once.
     */
    private fun obtainFreeTrial() {
        // Only one free trial request runs at a time
        if (job != null) return
        job = presenterScope.launch {
            state = OfferState.ObtainFreeTrialSubscription
            viewState.setSecondaryButtonEnabled(false)
            viewState.setSecondaryButtonState(ProgressButton.ButtonState.Indeterminate)

            // RestrictedError clears the offer flag and finishes with 103; UnknownError and Error
            // show the service-unavailable screen; NetworkError opens the network error screen.
            when (val result = freeTrialRepository.requestTrialSubscription()) {
                is TrialSubscriptionRepository.TrialResult.Success -> {
                    // The sync starts before the analytics event and before the FreeTrial grant is
                    // shown.
                    syncHelper.startProfileAndBulkSync()
                    analytics.trackTrialStarted(
                        username,
                        KeyActionsContract.Source.STUDENT_SCREEN,
                        KeyActionsContract.AuthMethod.EMAIL,
                        false,
                        "14"
                    )
                    viewState.showIntroductoryOfferGranted(IntroductoryOfferGranted.FreeTrial)
                }
                is TrialSubscriptionRepository.TrialResult.RestrictedError -> {
                    subscriptionHelper.setIntroductoryOfferFlowNeeded(false)
                    viewState.finishWithResult(103)
                }
                is TrialSubscriptionRepository.TrialResult.UnknownError,
                is TrialSubscriptionRepository.TrialResult.Error -> {
                    viewState.showServiceUnavailableScreen()
                }
                is TrialSubscriptionRepository.TrialResult.NetworkError -> {
                    viewState.openNetworkErrorScreen()
                }
            }

            viewState.setSecondaryButtonEnabled(true)
            viewState.setSecondaryButtonState(ProgressButton.ButtonState.Default)
            // Cleared last, so a new trial request is accepted only after the secondary button has
            // been restored.
            job = null
        }
    }

    /**
     * The three GitHub failure callbacks below all show the same unexpected-error view; only
     * access denial gets its own view.
     */
    fun onGitHubAccountAlreadyUsed() {
        presenterScope.launch { viewState.showUnexpectedError() }
    }

    fun onLinkGitHubAccountError() {
        presenterScope.launch { viewState.showUnexpectedError() }
    }

    fun onGitHubLoginFailed() {
        presenterScope.launch { viewState.showUnexpectedError() }
    }

    fun onGitHubAccessDenied() {
        presenterScope.launch { viewState.showAccessDenied() }
    }
}
