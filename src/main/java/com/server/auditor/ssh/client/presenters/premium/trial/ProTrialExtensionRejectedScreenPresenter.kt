/*
 * Drives the trial-extension rejected screen: the rejected content is shown on first view attach,
 * and the skip, close and error handlers each launch a coroutine in presenterScope that updates
 * the view.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.contracts.ProTrialExtensionRejectedScreenView

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class ProTrialExtensionRejectedScreenPresenter : MvpPresenter<ProTrialExtensionRejectedScreenView>() {
    fun onStart() {
        presenterScope.launch {
            // Intentionally empty
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Called directly, outside any coroutine, so the content is set during the attach itself.
        viewState.showRejectedContent()
    }

    fun onSkipClicked() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    fun onCloseClicked() {
        presenterScope.launch {
            viewState.closeAndNavigate()
        }
    }

    fun onBackPressed() {
        //Do nothing
    }

    fun showRejectError() {
        presenterScope.launch {
            viewState.showError()
        }
    }
}
