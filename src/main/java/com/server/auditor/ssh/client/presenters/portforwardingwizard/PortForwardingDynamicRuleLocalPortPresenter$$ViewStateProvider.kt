/*
 * Supplies Moxy with the view state for the dynamic rule's local port step. The view type it
 * implements is PortForwardingWizardView, and each call goes to command() with a tag and a lambda
 * that makes the same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingDynamicRuleLocalPortPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDynamicRuleLocalPortPresenterViewState()
}

/** Records the presenter's PortForwardingWizardView calls for the attached and later views. */
class PortForwardingDynamicRuleLocalPortPresenterViewState : CommandViewState<PortForwardingWizardView>(), PortForwardingWizardView {
    override fun initViews() = command("initViews") { it.initViews() }
    override fun setLoading(isLoading: Boolean) = command("setLoading") { it.setLoading(isLoading) }
    override fun clearLocalPort() = command("clearLocalPort") { it.clearLocalPort() }
    /**
     * onLocalPortSaved is the only call here given once = true; it passes the wizard data on as
     * received.
     */
    override fun onLocalPortSaved(wizardData: PortForwardingWizardData) = command("onLocalPortSaved", once = true) { it.onLocalPortSaved(wizardData) }
    override fun showPortError() = command("showPortError") { it.showPortError() }
    override fun hideError() = command("hideError") { it.hideError() }
}
