/*
 * Shows the screen for one end-of-team-trial action and, on the action button, applies that action
 * and then closes the activity. Only the starter-plan downgrade writes anything, through a
 * key-value store built on the insensitive repository.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.teamtrial.TeamSuccessfullyDeactivatedView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import app.trialpromo.KeyValueStore
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamSuccessfullyDeactivatedScreenPresenter(
    private val teamTrialTargetAction: EndOfTeamTrialTargetAction,
) : MvpPresenter<TeamSuccessfullyDeactivatedView>() {

    private val keyValueStore = KeyValueStore(
        TermiusStorage.getInstance().insensitiveKeyValueRepository
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showScreen(teamTrialTargetAction)
    }

    fun onTeamTrialDismissed() {
        // Intentionally does nothing.
    }

    fun onTargetActionClick() {
        // The action is awaited before finishActivity, so the stored plan is written before the
        // screen closes.
        presenterScope.launch {
            performTargetAction()
            viewState.finishActivity()
        }
    }

    private suspend fun performTargetAction() {
        // Only DowngradeToStarterPlan changes state here; the other three actions fall through
        // without effect.
        when (teamTrialTargetAction) {
            EndOfTeamTrialTargetAction.DowngradeToStarterPlan ->
                keyValueStore.setStarterPlan()
            EndOfTeamTrialTargetAction.DowngradeToProPlan -> {
            }
            is EndOfTeamTrialTargetAction.BuyProMonthlyPlan -> {
            }
            is EndOfTeamTrialTargetAction.BuyProYearlyPlan -> {
            }
        }
    }
}
