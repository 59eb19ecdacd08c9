/*
 * Supplies Moxy with the view state for the remote rule's destination host step. The provider
 * builds a PortForwardingDestinationHostRemoteRulePresenterViewState, which implements
 * PortForwardingDestinationHostRemoteRuleView by passing every call to command() with a tag and a
 * lambda that makes the same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingDestinationHostRemoteRulePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDestinationHostRemoteRulePresenterViewState()
}

/** Records the presenter's PortForwardingDestinationHostRemoteRuleView calls for the attached and later views. */
class PortForwardingDestinationHostRemoteRulePresenterViewState : CommandViewState<PortForwardingDestinationHostRemoteRuleView>(), PortForwardingDestinationHostRemoteRuleView {
    override fun showInitialState() = command("showInitialState") { it.showInitialState() }
    override fun setNextButtonEnabled(isEnabled: Boolean) = command("setNextButtonEnabled") { it.setNextButtonEnabled(isEnabled) }
    /**
     * showHostNameEditor, openNextScreen and closeScreen take once = true; the other five calls
     * use the default.
     */
    override fun showHostNameEditor() = command("showHostNameEditor", once = true) { it.showHostNameEditor() }
    override fun openNextScreen(wizardData: PortForwardingWizardData) = command("openNextScreen", once = true) { it.openNextScreen(wizardData) }
    override fun closeScreen() = command("closeScreen", once = true) { it.closeScreen() }
    override fun showHostError() = command("showHostError") { it.showHostError() }
    /**
     * Showing and hiding the loader are two calls with two tags, not one call carrying a flag.
     */
    override fun showLoading() = command("showLoading") { it.showLoading() }
    override fun hideLoading() = command("hideLoading") { it.hideLoading() }
}
