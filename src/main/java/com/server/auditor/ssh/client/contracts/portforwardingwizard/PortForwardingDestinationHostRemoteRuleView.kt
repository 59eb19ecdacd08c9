/*
 * Declares the calls for the remote rule's destination step. Besides the host error and the Next
 * button, the step shows and hides loading, opens the host name editor, and either passes the
 * wizard data forward or closes.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/** Remote rule step: the destination host and port. */
interface PortForwardingDestinationHostRemoteRuleView : MvpView {
    fun showInitialState()
    fun setNextButtonEnabled(isEnabled: Boolean)
    fun showHostNameEditor()
    fun openNextScreen(wizardData: PortForwardingWizardData)
    fun closeScreen()
    fun showHostError()
    fun showLoading()
    fun hideLoading()
}
