/*
 * Supplies Moxy with the view state for the two-factor provider chooser.
 * ChooseTwoFactorProviderViewState wraps each ChooseTwoFactorProviderView call in a lambda that
 * repeats the call on a view, and hands it to CommandViewState with a key. The three display calls
 * go through state, each under its own name; showNextScreen alone goes through once.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.ChooseTwoFactorProviderView
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.models.TwoFactorProvider
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `ChooseTwoFactorProviderPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * A new view state is built on every call, so view states returned by separate calls share no
     * recorded calls.
     */
    override fun getViewState(): MvpViewState<out MvpView> = ChooseTwoFactorProviderViewState()
}

class ChooseTwoFactorProviderViewState : CommandViewState<ChooseTwoFactorProviderView>(), ChooseTwoFactorProviderView {
    override fun showInitialState() = state("showInitialState") { it.showInitialState() }
    override fun showProviders(providers: List<TwoFactorProvider>) = state("showProviders") { it.showProviders(providers) }
    override fun selectProvider(action: String, id: Long) = state("selectProvider") { it.selectProvider(action, id) }
    override fun showNextScreen() = once("showNextScreen") { it.showNextScreen() }
}
