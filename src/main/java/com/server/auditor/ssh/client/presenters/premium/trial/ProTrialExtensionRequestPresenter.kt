package com.server.auditor.ssh.client.presenters.premium.trial

import account.subscription.ProTrialExtensionRepository
import account.subscription.ProTrialExtensionRepository.ProTrialExtensionResult
import app.di.ServiceLocator
import com.server.auditor.ssh.client.contracts.ProTrialExtensionView
import java.time.Instant
import java.util.Calendar
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Asks the sync server to extend the Pro trial while the screen's progress line runs; once the
 * line is full, the date the trial now ends is shown.
 */
class ProTrialExtensionRequestPresenter : MvpPresenter<ProTrialExtensionView>() {

    private val repository = ProTrialExtensionRepository(ServiceLocator.syncApiClientFactory)

    private var extendedUntilDate: Calendar? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showProgressAnimation()
        requestExtension()
    }

    private fun requestExtension() {
        presenterScope.launch {
            when (val result = repository.extendProTrial()) {
                is ProTrialExtensionResult.Success -> {
                    extendedUntilDate = Calendar.getInstance().apply {
                        timeInMillis = Instant.parse(result.validUntil).toEpochMilli()
                    }
                    viewState.completeProgress()
                }
                ProTrialExtensionResult.NotAllowed -> viewState.navigateToRejectedScreen()
                is ProTrialExtensionResult.Failed -> viewState.showNotAllowedMessage()
                // Network and unknown errors: the oops screen offers to retry.
                else -> viewState.navigateToEndOfTrialScreen()
            }
        }
    }

    fun onSlideCompleted() {
        extendedUntilDate?.let { viewState.onTrialExtended(it) }
    }

    fun onRetryLastRequest() {
        requestExtension()
    }

    fun onBackPressed() {
        viewState.finishActivity()
    }
}
