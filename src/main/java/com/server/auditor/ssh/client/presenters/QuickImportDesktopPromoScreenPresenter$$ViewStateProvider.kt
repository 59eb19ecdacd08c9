/*
 * Gives Moxy a new QuickImportDesktopPromoViewState, which implements SshKeyHostsCallbacks by
 * forwarding each call as a tagged lambda: initView, both button setters and showImportState go
 * through state, startAction and closeScreen through once.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.views.SshKeyHostsCallbacks
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `QuickImportDesktopPromoScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = QuickImportDesktopPromoViewState()
}

class QuickImportDesktopPromoViewState : CommandViewState<SshKeyHostsCallbacks>(), SshKeyHostsCallbacks {
    override fun initView() = state("initView") { it.initView() }
    /**
     * Inside the lambda, state is the ButtonState argument, captured when the command is built;
     * state("...") before it is the helper inherited from CommandViewState.
     */
    override fun setImportButtonState(state: ProgressButton.ButtonState) = state("setImportButtonState") { it.setImportButtonState(state) }
    override fun showImportState(command: QuickImportDesktopPromoScreenPresenter.ViewCommand) = state("showImportState") { it.showImportState(command) }
    override fun setActionButtonState(state: ProgressButton.ButtonState) = state("setActionButtonState") { it.setActionButtonState(state) }
    override fun startAction() = once("startAction") { it.startAction() }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
