package com.server.auditor.ssh.client.contracts.portforwardingwizard

import app.quaviria.ContainerItem
import moxy.MvpView

/**
 * The wizard step that picks the SSH host a rule forwards through. The presenter and the screen
 * name the calls differently; each presenter call hands on to the screen's.
 */
interface PortForwardingHostSelectorView : MvpView {
    fun initView()
    fun initPathViewManager()
    fun updateContainers(containersList: List<ContainerItem>)
    fun updateGroupPath(groupId: Long)
    fun showGetDataFailedError()
    fun closeScreen()
    fun finishWithSelectedHost(hostId: Long)

    /** The group path is set up before the rows arrive. */
    fun showLoading() = initPathViewManager()

    fun initViews() = initView()

    fun showContainers(containers: List<*>) = updateContainers(containers.filterIsInstance<ContainerItem>())

    /** The group level shown (-1 for the top level). */
    fun selectContainer(groupId: Long) = updateGroupPath(groupId)

    fun showSelectedHost(hostId: Long) = finishWithSelectedHost(hostId)

    /** Back from the step: nothing is picked. */
    fun clearHosts() = closeScreen()
}
