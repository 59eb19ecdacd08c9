package com.server.auditor.ssh.client.help

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `ProductBoardWebViewPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * A new view state is returned on each call, so command history is never shared between
     * presenters.
     */
    override fun getViewState(): MvpViewState<out MvpView> = ProductBoardViewState()

}
