/*
 * Moxy presenter for the end-of-trial screen that turns each view callback into the matching view
 * command, launched in presenterScope, which is cancelled when the presenter is destroyed.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.contracts.trials.EndOfTrialOopsView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class EndOfTrialOopsScreenPresenter : MvpPresenter<EndOfTrialOopsView>() {
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.showFirstAttach()
        }
    }

    /**
     * Closing sends no command to the view.
     */
    fun onClose() {
        // no-op
    }

    fun onTrialEndedShown() {
        presenterScope.launch {
            viewState.showTrialEnded()
        }
    }

    fun onUpgradeClicked() {
        presenterScope.launch {
            viewState.showUpgrade()
        }
    }
}
