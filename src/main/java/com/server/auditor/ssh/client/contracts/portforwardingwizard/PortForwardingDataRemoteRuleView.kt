package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/** Remote rule step: the port and the bind address on the remote host. */
interface PortForwardingDataRemoteRuleView : MvpView {
    fun setupView()
    fun setLoading(isLoading: Boolean)
    fun showValidationError()
    fun onHostValidated()
    fun goBack()
    fun showWizardData(wizardData: PortForwardingWizardData)
}
