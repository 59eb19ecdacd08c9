/*
 * Drives a Moxy page view: on first attach it resets the view, hides content, shows progress and
 * loads the address; showPage and hidePage then settle the visibility.
 */
package com.server.auditor.ssh.client.help

import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ProductBoardWebViewPresenter(private val address: String) : MvpPresenter<ProductBoardView>() {

    /**
     * Hides the progress shown on first attach and reveals the content, while hidePage hides both
     * instead.
     */
    fun showPage() {
        presenterScope.launch {
            viewState.setProgressVisible(false)
            viewState.setContentVisible(true)
        }
    }

    fun hidePage() {
        presenterScope.launch {
            viewState.setProgressVisible(false)
            viewState.setContentVisible(false)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.reset()
        viewState.setContentVisible(false)
        viewState.setProgressVisible(true)

        viewState.loadUrl(address)
    }

}
