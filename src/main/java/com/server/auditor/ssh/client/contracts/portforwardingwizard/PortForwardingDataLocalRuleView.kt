package com.server.auditor.ssh.client.contracts.portforwardingwizard

import moxy.MvpView

/** Local rule step: the local port and the bind address. */
interface PortForwardingDataLocalRuleView : MvpView {
    fun setupView()
    fun setupFields()
    fun setLoading(isLoading: Boolean)
    fun showValidationError()
    fun onHostValidated()
    fun goBack()
    fun showPortAndAddress(port: Int, address: String)
}
