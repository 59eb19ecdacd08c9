/*
 * Presents a list of sent team invites. First attach sets up the view and records a screen view
 * through the AvoAnalytics instance. loadSentInvites tells the view to show the invites and passes
 * it no data.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.TeamPresenceInvitesSentView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamPresenceInvitesSentPresenter : MvpPresenter<TeamPresenceInvitesSentView>() {
    private val presenceManager = AvoAnalytics.getInstance()

    fun loadSentInvites() {
        presenterScope.launch {
            viewState.showSentInvites()
        }
    }

    fun onInviteClicked() {
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        presenceManager.trackScreenView()
    }
}
