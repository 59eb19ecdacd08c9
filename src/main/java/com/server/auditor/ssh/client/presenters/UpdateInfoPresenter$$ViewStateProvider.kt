package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.PublicKeysBindingViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by UpdateInfoPresenter. The backticked name is the one Moxy
 * resolves from the presenter class.
 */
class `UpdateInfoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return PublicKeysBindingViewState()
    }
}
