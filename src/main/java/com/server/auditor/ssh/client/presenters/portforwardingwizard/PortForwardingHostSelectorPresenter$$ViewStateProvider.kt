/*
 * Supplies Moxy with the view state for the host selector. Unlike the neighbouring view states,
 * PortForwardingHostSelectorViewState splits its calls between state() and once() instead of
 * calling command() with a flag. Each call is given a tag and a lambda that makes the same call on
 * a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import app.quaviria.ContainerItem
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingHostSelectorPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingHostSelectorViewState()
}

class PortForwardingHostSelectorViewState : CommandViewState<PortForwardingHostSelectorView>(), PortForwardingHostSelectorView {
    /**
     * The four setup and list-update calls go through state(); the error, close and finish calls
     * below go through once().
     */
    override fun initView() = state("initView") { it.initView() }
    override fun initPathViewManager() = state("initPathViewManager") { it.initPathViewManager() }
    override fun updateContainers(containersList: List<ContainerItem>) = state("updateContainers") { it.updateContainers(containersList) }
    override fun updateGroupPath(groupId: Long) = state("updateGroupPath") { it.updateGroupPath(groupId) }
    override fun showGetDataFailedError() = once("showGetDataFailedError") { it.showGetDataFailedError() }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
    override fun finishWithSelectedHost(hostId: Long) = once("finishWithSelectedHost") { it.finishWithSelectedHost(hostId) }
}
