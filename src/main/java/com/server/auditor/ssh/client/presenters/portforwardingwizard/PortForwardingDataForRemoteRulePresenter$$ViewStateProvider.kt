/*
 * Supplies Moxy with the view state for the remote-rule data step. The provider builds a
 * PortForwardingDataForRemoteRulePresenterViewState, which implements
 * PortForwardingDataRemoteRuleView by passing every call to command() with a tag and a lambda that
 * makes the same call on a view. The presenter's viewState calls arrive here rather than at the
 * view itself.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataRemoteRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingDataForRemoteRulePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDataForRemoteRulePresenterViewState()
}

/** Records the presenter's PortForwardingDataRemoteRuleView calls for the attached and later views. */
class PortForwardingDataForRemoteRulePresenterViewState : CommandViewState<PortForwardingDataRemoteRuleView>(), PortForwardingDataRemoteRuleView {
    override fun setupView() = command("setupView") { it.setupView() }
    override fun setLoading(isLoading: Boolean) = command("setLoading") { it.setLoading(isLoading) }
    override fun showValidationError() = command("showValidationError") { it.showValidationError() }
    override fun onHostValidated() = command("onHostValidated") { it.onHostValidated() }
    /**
     * goBack and showWizardData are the only calls here given once = true.
     */
    override fun goBack() = command("goBack", once = true) { it.goBack() }
    override fun showWizardData(wizardData: PortForwardingWizardData) = command("showWizardData", once = true) { it.showWizardData(wizardData) }
}
