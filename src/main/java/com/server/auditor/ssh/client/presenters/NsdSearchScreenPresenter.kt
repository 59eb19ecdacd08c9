/*
 * Presenter for a screen that finds network services through NSD and shows them as suggestions.
 * initAndStartDiscovery builds the helper from a Context and then starts discovery.
 * restartDiscovery stops discovery and starts it again. Listeners made by createDiscoveryListener
 * add found services to a list shared across restarts and switch the view's refresh indicator on
 * and off.
 */
package com.server.auditor.ssh.client.presenters

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.server.auditor.ssh.client.contracts.NsdSearchView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import suggestions.NsdSuggestion
import vg.NsdHelper

class NsdSearchScreenPresenter : MvpPresenter<NsdSearchView>() {

    private var discoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * Never cleared, so after a restart the view still gets every service found earlier.
     */
    private val suggestions: MutableList<NsdSuggestion> = mutableListOf()
    /**
     * Null until initAndStartDiscovery runs, so start and stop calls made before that do nothing.
     */
    private var helper: NsdHelper? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onViewReady()
    }

    fun initAndStartDiscovery(context: Context) {
        presenterScope.launch {
            helper = NsdHelper(context)
            startDiscovery()
        }
    }

    fun restartDiscovery() {
        presenterScope.launch {
            stopDiscovery()
            startDiscovery()
        }
    }

    fun showSuggestion(suggestion: NsdSuggestion) {
        presenterScope.launch {
            viewState.onSuggestionSelected(suggestion)
        }
    }

    /**
     * Calls the listener's stop callback directly so the view runs stopRefreshing during teardown.
     * Nulling the listener means a later teardown skips that call.
     */
    override fun detachView(view: NsdSearchView?) {
        super.detachView(view)
        helper?.stop()
        discoveryListener?.onDiscoveryStopped("")
        discoveryListener = null
    }

    private fun createDiscoveryListener(): NsdManager.DiscoveryListener {
        return object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}

            override fun onDiscoveryStarted(serviceType: String) {
                viewState.startRefreshing()
            }

            override fun onDiscoveryStopped(serviceType: String) {
                viewState.stopRefreshing()
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                val suggestion = NsdSuggestion(serviceInfo, 0)
                // Entries are compared by the string form of their service info. For example,
                // found events for A, A, B leave a list of two.
                if (suggestions.firstOrNull { it.info.toString() == suggestion.info.toString() } == null){
                    suggestions.add(suggestion)
                }
                // Runs on every found event, including a duplicate, with the whole list.
                viewState.showSuggestions(suggestions)
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                // A lost service stays in the list; only the refresh indicator stops.
                viewState.stopRefreshing()
            }
        }
    }

    private fun startDiscovery() {
        presenterScope.launch {
            discoveryListener = createDiscoveryListener()
            helper?.start(createDiscoveryListener())
        }
    }

    private fun stopDiscovery() {
        // Same teardown as detachView, run inside its own coroutine.
        presenterScope.launch {
            helper?.stop()
            discoveryListener?.onDiscoveryStopped("")
            discoveryListener = null
        }
    }

}
