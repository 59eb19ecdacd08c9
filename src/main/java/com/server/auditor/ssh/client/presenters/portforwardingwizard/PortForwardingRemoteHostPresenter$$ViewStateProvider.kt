/*
 * Supplies Moxy with the view state for the remote host step.
 * PortForwardingRemoteHostPresenterViewState implements PortForwardingRemoteHostView by passing
 * each call to command() with a tag and a lambda that makes the same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRemoteHostView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingRemoteHostPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingRemoteHostPresenterViewState()
}

/** Records the presenter's PortForwardingRemoteHostView calls for the attached and later views. */
class PortForwardingRemoteHostPresenterViewState : CommandViewState<PortForwardingRemoteHostView>(), PortForwardingRemoteHostView {
    override fun initView() = command("initView") { it.initView() }
    /**
     * initView is the only call with the default; the three navigation calls take once = true.
     */
    override fun navigateBack() = command("navigateBack", once = true) { it.navigateBack() }
    /**
     * The lambda hands the view the same wizard data reference the presenter passed in.
     */
    override fun navigateToIntermediateHostSelector(wizardData: PortForwardingWizardData) =
        command("navigateToIntermediateHostSelector", once = true) { it.navigateToIntermediateHostSelector(wizardData) }
    override fun navigateToRuleAddress(wizardData: PortForwardingWizardData) =
        command("navigateToRuleAddress", once = true) { it.navigateToRuleAddress(wizardData) }
}
