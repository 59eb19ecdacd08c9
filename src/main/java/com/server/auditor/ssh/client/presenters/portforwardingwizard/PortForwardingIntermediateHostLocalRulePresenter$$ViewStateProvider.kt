/*
 * Supplies Moxy with the view state for the local rule's intermediate host step. It implements
 * PortForwardingContract, passing each call to command() with a tag and a lambda that makes the
 * same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingContract
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingIntermediateHostLocalRulePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingIntermediateHostLocalRulePresenterViewState()
}

/** Records the presenter's PortForwardingContract calls for the attached and later views. */
class PortForwardingIntermediateHostLocalRulePresenterViewState : CommandViewState<PortForwardingContract>(), PortForwardingContract {
    override fun setupViews() = command("setupViews") { it.setupViews() }
    /**
     * Of the four calls only setupViews uses the default; the other three take once = true.
     */
    override fun subscribeToResults() = command("subscribeToResults", once = true) { it.subscribeToResults() }
    override fun onIntermediateHostSelected(hostId: Long) = command("onIntermediateHostSelected", once = true) { it.onIntermediateHostSelected(hostId) }
    override fun onCancel() = command("onCancel", once = true) { it.onCancel() }
}
