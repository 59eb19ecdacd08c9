/*
 * Controls a progress view's spinner and retry button: the first attach hides the spinner and
 * shows retry, and hideProgressAfterDelay brings the spinner back later.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.ProgressView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BackUpAndSyncProgressScreenPresenter : MvpPresenter<ProgressView>() {

    /**
     * Shows the spinner 250 ms after the call, unless presenterScope is cancelled first.
     */
    fun hideProgressAfterDelay() {
        presenterScope.launch {
            delay(250)
            viewState.showSpinner()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.hideSpinner()
        viewState.showRetryButton()
    }

    fun onProgressDone() {
    }

    companion object
}
