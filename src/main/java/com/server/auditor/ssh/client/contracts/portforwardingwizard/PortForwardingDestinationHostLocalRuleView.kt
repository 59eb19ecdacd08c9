/*
 * Declares the calls a presenter makes on the local rule's destination step. The Next button is
 * switched on or off, a port error is shown or cleared, the address and port are each marked
 * valid, and the wizard data is passed on.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/** Local rule step: the destination address and port. */
interface PortForwardingDestinationHostLocalRuleView : MvpView {
    fun showInitialState()
    fun setNextEnabled(isEnabled: Boolean)
    fun showPortError()
    fun hideError()
    fun showSummary(wizardData: PortForwardingWizardData)
    fun showNext()
    fun showAddressValid()
    fun showPortValid()
}
