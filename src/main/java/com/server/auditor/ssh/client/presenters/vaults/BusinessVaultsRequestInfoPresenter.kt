/*
 * Drives a Moxy screen: on first attach it sets up the view and launches hostsCallbacks.load() in
 * presenterScope, and onShowRequestInfo later asks the view to show request info.
 */
package com.server.auditor.ssh.client.presenters.vaults

import app.accounts.SshKeyHostsCallbacks
import app.di.ServiceLocator
import app.sync2.TrialPromoShowedInteractor
import com.server.auditor.ssh.client.contracts.ActivityHelper
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BusinessVaultsRequestInfoPresenter : MvpPresenter<ActivityHelper>() {
    private val hostsCallbacks = SshKeyHostsCallbacks(
        TrialPromoShowedInteractor(
            ServiceLocator.syncApiClientFactory,
            ServiceLocator.ioDispatcher
        )
    )




    // Loads the data shown on this screen once the view is first attached.
    private fun loadData() {
        // The load is launched in presenterScope so onFirstViewAttach returns without waiting for
        // it.
        presenterScope.launch {
            hostsCallbacks.load()
        }
    }

    fun onShowRequestInfo() {
        presenterScope.launch {
            viewState.showRequestInfo()
        }
    }

    override fun onFirstViewAttach() {
        // Moxy runs this only once per presenter, not on each reattach, so the load below is not
        // repeated.
        viewState.initView()
        loadData()
    }
}
