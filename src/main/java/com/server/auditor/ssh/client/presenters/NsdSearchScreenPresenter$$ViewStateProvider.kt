/*
 * Gives Moxy a new NsdSearchViewState, which implements NsdSearchView by wrapping each call in a
 * lambda on the view and sending it, under a string tag, through the state or once helper of
 * CommandViewState.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.NsdSearchView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import suggestions.NsdSuggestion

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `NsdSearchScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = NsdSearchViewState()
}

class NsdSearchViewState : CommandViewState<NsdSearchView>(), NsdSearchView {
    override fun onViewReady() = state("onViewReady") { it.onViewReady() }
    override fun showSuggestions(suggestions: List<NsdSuggestion>) =
        state("showSuggestions") { it.showSuggestions(suggestions) }
    /**
     * Start and stop share the tag "refreshing", so state sees both under one key; every other tag
     * here matches its method name.
     */
    override fun startRefreshing() = state("refreshing") { it.startRefreshing() }
    override fun stopRefreshing() = state("refreshing") { it.stopRefreshing() }
    override fun onSuggestionSelected(suggestion: NsdSuggestion) =
        once("onSuggestionSelected") { it.onSuggestionSelected(suggestion) }
}
