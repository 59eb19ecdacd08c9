/*
 * Drives the remote host step. The first attached view is set up, and each user action launches a
 * presenterScope coroutine that ends in one navigation call. wizardData is read to pick the route
 * and is written when the selector returns a host.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.os.Bundle
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRemoteHostView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/** Continue picks the host first; once one is picked the rule's address comes next. */
class PortForwardingRemoteHostPresenter(
    private val wizardData: PortForwardingWizardData
) : MvpPresenter<PortForwardingRemoteHostView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun routeBack() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    fun routeToRuleAddress() {
        presenterScope.launch {
            // A null intermediateHostId routes to the selector first; any id that is set goes
            // straight to the rule address.
            if (wizardData.intermediateHostId == null) {
                viewState.navigateToIntermediateHostSelector(wizardData)
            } else {
                viewState.navigateToRuleAddress(wizardData)
            }
        }
    }

    /** The host selector's result: the chosen host id. */
    fun onHostSelected(bundle: Bundle) {
        presenterScope.launch {
            // Bundle.getLong yields 0 for a missing key, so in that case the id becomes 0, not
            // null.
            wizardData.intermediateHostId = bundle.getLong("selectedHostId")
            viewState.navigateToRuleAddress(wizardData)
        }
    }
}
