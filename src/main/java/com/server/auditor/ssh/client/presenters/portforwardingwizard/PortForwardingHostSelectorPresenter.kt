/*
 * Lets the user pick the host for a port-forwarding rule. A PortForwardingHostSelector is built
 * from database adapters and a repository taken from ServiceContainer. It performs the loads and
 * reports results back through this presenter's listener methods, which pass them on to the view.
 * On first attach the view shows loading and initialises its views, and then the full host list is
 * requested. Group and host choices made by the user go back to the selector as new queries.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorView
import interactors.PortForwardingHostSelector
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.di.ServiceContainer
import navargs.PortForwardingHostSelectorArgs

class PortForwardingHostSelectorPresenter(args: PortForwardingHostSelectorArgs) : MvpPresenter<PortForwardingHostSelectorView>(), PortForwardingHostSelector.PortForwardingHostSelectorListener {

    private val portForwardingHostSelector: PortForwardingHostSelector

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLoading()
        viewState.initViews()
        // Results do not come from this call but arrive later through onHostsLoaded.
        portForwardingHostSelector.loadHosts()
    }

    override fun onHostsLoaded(containers: List<*>, selectedContainerId: Long) {
        presenterScope.launch {
            viewState.showContainers(containers)
            // Containers are shown before one is selected, so the selection applies to the list
            // that was just delivered.
            viewState.selectContainer(selectedContainerId)
        }
    }

    override fun onHostChosen(hostId: Long) {
        presenterScope.launch {
            viewState.showSelectedHost(hostId)
        }
    }

    fun clearHosts() {
        presenterScope.launch {
            viewState.clearHosts()
        }
    }

    fun selectGroup(groupId: Int) {
        presenterScope.launch {
            portForwardingHostSelector.loadHostsByGroup(groupId)
        }
    }

    fun selectHost(id: Long) {
        presenterScope.launch {
            // -1 stands for no specific host, so the whole list is loaded again
            if (id == -1L) {
                portForwardingHostSelector.loadHosts()
            } else {
                portForwardingHostSelector.showHost(id)
            }
        }
    }

    init {
        val hostsDBAdapter = ServiceContainer.getInstance().hostDBAdapter
        val groupsDBAdapter = ServiceContainer.getInstance().groupDBAdapter
        val repository = ServiceContainer.getInstance().hostDBRepository
        // The target's encryption details come from the navigation args and are passed to the
        // selector along with the adapters.
        val targetEncryptedDetails = args.target.targetEncryptedWith
        portForwardingHostSelector = PortForwardingHostSelector(
            hostsDBAdapter,
            groupsDBAdapter,
            repository,
            targetEncryptedDetails,
            this
        )
    }
}
