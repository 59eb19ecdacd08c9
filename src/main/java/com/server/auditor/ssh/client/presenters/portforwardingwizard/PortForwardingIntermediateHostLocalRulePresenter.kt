/*
 * Presenter for the wizard step that picks an intermediate host for a local rule. On first attach
 * it logs an analytics event and has the view build its host list. Its other methods relay
 * selection requests to the view through coroutines on the presenter's scope.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import analytics.AnalyticsEvents
import android.os.Bundle
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingContract
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class PortForwardingIntermediateHostLocalRulePresenter : MvpPresenter<PortForwardingContract>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        AnalyticsEvents.logIntermediateHostLocalRuleOpened()
        viewState.initHostList()
    }

    fun restoreSelectedHost(bundle: Bundle) {
        presenterScope.launch {
            // If the key is absent, Bundle.getLong returns 0L, so the view is asked to select host
            // id 0.
            val hostId = bundle.getLong("selectedHostId")
            viewState.selectHost(hostId)
        }
    }

    fun requestHostSelection() {
        presenterScope.launch {
            viewState.showHostSelection()
        }
    }

    fun requestHostSelectionError() {
        presenterScope.launch {
            viewState.showHostSelectionError()
        }
    }

}
