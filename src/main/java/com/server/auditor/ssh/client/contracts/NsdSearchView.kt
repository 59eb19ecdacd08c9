package com.server.auditor.ssh.client.contracts

import moxy.MvpView
import suggestions.NsdSuggestion

/** The screen that lists the SSH services found on the local network (NSD/Bonjour). */
interface NsdSearchView : MvpView {

    /** Builds the list and starts the search. */
    fun onViewReady()

    fun showSuggestions(suggestions: List<NsdSuggestion>)

    fun startRefreshing()

    fun stopRefreshing()

    /** Hands the picked service to the screen's listener and closes the screen. */
    fun onSuggestionSelected(suggestion: NsdSuggestion)
}
