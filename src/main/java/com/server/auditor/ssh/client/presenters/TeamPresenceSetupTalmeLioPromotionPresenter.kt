/*
 * Presents a team vault promotion step and keeps the team id plus a random request id. Both go to
 * the view on confirmation. First attach sets up the view and records a screen view.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.team.TeamPresenceSetupTeamVaultPromotionView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.UUID

class TeamPresenceSetupTalmeLioPromotionPresenter(
    private val teamId: Int,
) : MvpPresenter<TeamPresenceSetupTeamVaultPromotionView>() {
    private val presenceManager = AvoAnalytics.getInstance()
    /**
     * Generated once per presenter, so repeated confirmations send the same id.
     */
    private val requestId = UUID.randomUUID().toString()

    fun onPromotionSkipped() {
    }

    fun onPromotionStarted() {
        presenterScope.launch {
            viewState.showPromotionStarted()
        }
    }

    fun onPromotionConfirmed() {
        presenterScope.launch {
            viewState.showPromotionConfirmed(teamId, requestId)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        presenceManager.trackScreenView()
    }
}
