/*
 * Forwards each user action on the awaiting-downgrade screen to one view command, each launched in
 * the presenter scope. The initial state is shown once, on the first attach. onDoneClick has no
 * effect.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.TeamTrialOwnerAwaitingDowngradeOopsView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamTrialOwnerAwaitingDowngradeOopsPresenter : MvpPresenter<TeamTrialOwnerAwaitingDowngradeOopsView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.showInitialState()
        }
    }

    fun onOwnerScreenClick() {
        presenterScope.launch {
            viewState.showTeamOwnerScreen()
        }
    }

    fun onGoToDowngradeClick() {
        presenterScope.launch {
            viewState.showAwaitingDowngradeScreen()
        }
    }

    fun onBackClick() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    /**
     * Dismisses only when the flag is true; a false value launches a coroutine that does nothing.
     */
    fun handleDismiss(dismiss: Boolean) {
        presenterScope.launch {
            if (dismiss) {
                viewState.dismiss()
            }
        }
    }

    fun onDoneClick() {
        // Intentionally does nothing.
    }
}
