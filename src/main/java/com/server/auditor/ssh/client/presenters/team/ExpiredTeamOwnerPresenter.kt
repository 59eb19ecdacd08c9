/*
 * Backs the expired-team-owner screen as a Moxy presenter. When the first view attaches, it shows
 * a loading state and logs a screen-shown analytics event. Its other methods launch coroutines in
 * presenterScope that forward commands to viewState. One of them logs an analytics event before
 * the view shows logout with the username.
 */
package com.server.auditor.ssh.client.presenters.team

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ExpiredTeamOwnerView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ExpiredTeamOwnerPresenter : MvpPresenter<ExpiredTeamOwnerView>() {

    private val sessionManager: AvoAnalytics = AvoAnalytics.getInstance()

    /**
     * This is null when no API key is stored, and it is captured once at construction.
     */
    private val username: String? = TermiusStorage.getInstance().getApiKey()?.username

    fun resetState() {

    }

    /**
     * Only true shows progress; false does nothing.
     */
    fun updateLoading(subscriptionCreated: Boolean) {
        presenterScope.launch {
            if (subscriptionCreated) {
                viewState.showProgress()
            }
        }
    }

    fun openUrl(url: String) {
        presenterScope.launch {
            viewState.openUrl(url)
        }
    }

    fun showErrorMessage() {
        presenterScope.launch {
            viewState.showErrorMessage()
        }
    }

    /**
     * The logout event is tracked before the view is told, so it is recorded even if the view acts
     * at once.
     */
    fun logout() {
        presenterScope.launch {
            sessionManager.trackExpiredTeamOwnerLogout()
            viewState.showLogout(username)
        }
    }

    fun showProgress() {
        presenterScope.launch {
            viewState.showProgress()
        }
    }

    fun clearCache() {

    }

    /**
     * Moxy calls this once per presenter, not on view reattach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.showLoading()
        sessionManager.trackExpiredTeamOwnerScreenShown()
    }
}
