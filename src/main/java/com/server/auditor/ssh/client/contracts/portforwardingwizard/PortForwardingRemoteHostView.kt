package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/** Remote rule step: the SSH host that opens the remote port. */
interface PortForwardingRemoteHostView : MvpView {
    fun initView()
    fun navigateBack()
    fun navigateToIntermediateHostSelector(wizardData: PortForwardingWizardData)
    fun navigateToRuleAddress(wizardData: PortForwardingWizardData)
}
