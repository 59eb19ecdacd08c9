package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/** Dynamic (SOCKS) rule step: the local port and bind address. */
interface PortForwardingWizardView : MvpView {
    fun initViews()
    fun setLoading(isLoading: Boolean)
    fun clearLocalPort()
    fun onLocalPortSaved(wizardData: PortForwardingWizardData)
    fun showPortError()
    fun hideError()
}
