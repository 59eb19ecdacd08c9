package com.server.auditor.ssh.client.presenters.vaults

import com.server.auditor.ssh.client.contracts.ActivityHelperViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `BusinessVaultsRequestInfoPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = ActivityHelperViewState()
}
