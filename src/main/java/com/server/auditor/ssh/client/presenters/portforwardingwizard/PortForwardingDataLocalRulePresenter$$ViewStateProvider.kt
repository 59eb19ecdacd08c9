/*
 * Supplies Moxy with the view state for the local-rule data step. The provider builds a
 * PortForwardingDataLocalRulePresenterViewState, which implements PortForwardingDataLocalRuleView
 * by passing every call to command() with a tag and a lambda that makes the same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataLocalRuleView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingDataLocalRulePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDataLocalRulePresenterViewState()
}

/** Records the presenter's PortForwardingDataLocalRuleView calls for the attached and later views. */
class PortForwardingDataLocalRulePresenterViewState : CommandViewState<PortForwardingDataLocalRuleView>(), PortForwardingDataLocalRuleView {
    override fun setupView() = command("setupView") { it.setupView() }
    override fun setupFields() = command("setupFields") { it.setupFields() }
    override fun setLoading(isLoading: Boolean) = command("setLoading") { it.setLoading(isLoading) }
    override fun showValidationError() = command("showValidationError") { it.showValidationError() }
    override fun onHostValidated() = command("onHostValidated") { it.onHostValidated() }
    /**
     * goBack is the only call here given once = true.
     */
    override fun goBack() = command("goBack", once = true) { it.goBack() }
    /**
     * The lambda captures port and address and hands both to the view unchanged; no range check on
     * the port happens here.
     */
    override fun showPortAndAddress(port: Int, address: String) = command("showPortAndAddress") { it.showPortAndAddress(port, address) }
}
