/*
 * Supplies Moxy with the view state for the local rule's destination host step. The provider
 * builds a PortForwardingDestinationHostLocalRulePresenterViewState, which implements
 * PortForwardingDestinationHostLocalRuleView by passing every call to command() with a tag and a
 * lambda that makes the same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostLocalRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingDestinationHostLocalRulePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDestinationHostLocalRulePresenterViewState()
}

/** Records the presenter's PortForwardingDestinationHostLocalRuleView calls for the attached and later views. */
class PortForwardingDestinationHostLocalRulePresenterViewState : CommandViewState<PortForwardingDestinationHostLocalRuleView>(), PortForwardingDestinationHostLocalRuleView {
    override fun showInitialState() = command("showInitialState") { it.showInitialState() }
    /**
     * The tag is the name alone, so it is the same whether isEnabled is true or false.
     */
    override fun setNextEnabled(isEnabled: Boolean) = command("setNextEnabled") { it.setNextEnabled(isEnabled) }
    override fun showPortError() = command("showPortError") { it.showPortError() }
    override fun hideError() = command("hideError") { it.hideError() }
    /**
     * showSummary and showNext take once = true; the other six calls use the default.
     */
    override fun showSummary(wizardData: PortForwardingWizardData) = command("showSummary", once = true) { it.showSummary(wizardData) }
    override fun showNext() = command("showNext", once = true) { it.showNext() }
    override fun showAddressValid() = command("showAddressValid") { it.showAddressValid() }
    override fun showPortValid() = command("showPortValid") { it.showPortValid() }
}
