/*
 * Presents an internal-error screen. The view is set up once when the first view attaches, and
 * callers then toggle the error on or off through viewState commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.SetupTalmeLioInternalErrorView

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class SetupTalmeLioInternalErrorPresenter: MvpPresenter<SetupTalmeLioInternalErrorView>() {
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupView()
    }

    fun onRetryClicked() {
    }

    fun showInternalError() {
        // Runs in presenterScope, which Moxy cancels when the presenter is destroyed.
        presenterScope.launch {
            viewState.showError()
        }
    }

    fun hideInternalError() {
        presenterScope.launch {
            viewState.hideError()
        }
    }
}
