package com.server.auditor.ssh.client.contracts.portforwardingwizard

import moxy.MvpView

/**
 * Local rule step: the intermediate host. The presenter and the screen name the calls
 * differently; each presenter call hands on to the screen's.
 */
interface PortForwardingContract : MvpView {
    fun setupViews()
    fun subscribeToResults()
    fun onIntermediateHostSelected(hostId: Long)
    fun onCancel()

    fun initHostList() = setupViews()

    /** Opens the host selector and waits for its result. */
    fun showHostSelection() = subscribeToResults()

    fun selectHost(hostId: Long) = onIntermediateHostSelected(hostId)

    /** Leaves the step without a host. */
    fun showHostSelectionError() = onCancel()
}
