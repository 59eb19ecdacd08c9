/*
 * Presents a network-error screen. Setup runs on the first view attach, and show or hide requests
 * reach the view as viewState commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.SetupTalmeLioNetworkErrorView

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class SetupTalmeLioNetworkErrorPresenter : MvpPresenter<SetupTalmeLioNetworkErrorView>() {
    /**
     * Moxy calls this only for the first attached view, so setup is not repeated.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupView()
    }

    fun onRetryClicked() {
    }

    fun showNetworkError() {
        presenterScope.launch {
            viewState.showError()
        }
    }

    fun hideNetworkError() {
        presenterScope.launch {
            viewState.hideError()
        }
    }
}
