/*
 * Backs the expired-team-member screen as a Moxy presenter. It reads the stored name and team name
 * once, at construction, and sets the title when the first view attaches. It also logs a
 * screen-shown analytics event at that point. The public methods each launch a coroutine in
 * presenterScope that forwards one command to viewState.
 */
package com.server.auditor.ssh.client.presenters.team

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ExpiredTeamMemberView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ExpiredTeamMemberPresenter : MvpPresenter<ExpiredTeamMemberView>() {

    private val sessionManager: AvoAnalytics = AvoAnalytics.getInstance()

    private val app: TermiusStorage = TermiusStorage.getInstance()

    /**
     * The bytes are decoded with the platform default charset, and missing bytes become an empty
     * string.
     */
    private val title: String = String(app.getNameBytes() ?: byteArrayOf())

    private val teamName: String = String(app.getTeamNameBytes() ?: byteArrayOf())

    fun clearState() {

    }

    /**
     * Only true dismisses the screen; false leaves it unchanged.
     */
    fun updateDisplay(subscriptionDestroyed: Boolean) {
        presenterScope.launch {
            if (subscriptionDestroyed) {
                viewState.showDismissed()
            }
        }
    }

    fun showLoaded() {
        presenterScope.launch {
            viewState.showLoaded()
        }
    }

    fun showMessage() {
        presenterScope.launch {
            viewState.showMessage()
        }
    }

    fun showTeamName() {
        presenterScope.launch {
            // Sends the value cached at construction, so a later change in storage is not shown.
            viewState.showTeamName(teamName)
        }
    }

    fun showDismissed() {
        presenterScope.launch {
            viewState.showDismissed()
        }
    }

    fun dispose() {
    }

    /**
     * Moxy runs this for the first attached view only, so title and analytics fire once per
     * presenter.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.setTitle(title)
        sessionManager.trackExpiredTeamMemberScreenShown()
    }
}
