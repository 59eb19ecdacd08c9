/*
 * Supplies Moxy with the view state for the two-factor setup screen.
 * ConfigureTwoFactorAuthViewState forwards each view call through CommandViewState, keyed by the
 * method's name.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.ConfigureTwoFactorAuthView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `ConfigureTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ConfigureTwoFactorAuthViewState()
}

class ConfigureTwoFactorAuthViewState : CommandViewState<ConfigureTwoFactorAuthView>(), ConfigureTwoFactorAuthView {
    /**
     * showContent and showAction go through state, while the error message, finishing and closing
     * go through once.
     */
    override fun showContent() = state("showContent") { it.showContent() }
    override fun showAction(action: String) = state("showAction") { it.showAction(action) }
    override fun showErrorMessage() = once("showErrorMessage") { it.showErrorMessage() }
    override fun finishAuthSetup() = once("finishAuthSetup") { it.finishAuthSetup() }
    override fun close() = once("close") { it.close() }
}
