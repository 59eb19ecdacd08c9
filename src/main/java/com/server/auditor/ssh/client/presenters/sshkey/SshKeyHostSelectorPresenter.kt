/*
 * Presenter for a screen that picks a host for an SSH key. It builds a PortForwardingHostSelector
 * from the service container's host and group adapters and host repository, scoped to one vault
 * id, and registers itself as the selector's listener. The view drives loading through this
 * presenter, and the selector reports back through onHostsLoaded and onHostChosen. Each view
 * update runs in a presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import com.server.auditor.ssh.client.contracts.sshkey.SshKeyHostSelectorView
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import app.di.ServiceContainer
import app.sync2.HostRepository
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.analytics.AvoAnalytics
import interactors.PortForwardingHostSelector

class SshKeyHostSelectorPresenter(
    private val key: SshKeyDBModel?,
    private val defaultVaultId: Long?
) : MvpPresenter<SshKeyHostSelectorView>(), PortForwardingHostSelector.PortForwardingHostSelectorListener {

    private val session: AvoAnalytics = AvoAnalytics.getInstance()
    private val hostSelector: PortForwardingHostSelector

    init {
        val host: HostsDBAdapter = ServiceContainer.getInstance().hostDBAdapter
        val group: GroupDBAdapter = ServiceContainer.getInstance().groupDBAdapter
        val repository: HostRepository = ServiceContainer.getInstance().hostDBRepository
        // Uses the key's encryptedWith, falling back to defaultVaultId when the key or that field
        // is null; the result can still be null.
        val vaultId = key?.encryptedWith ?: defaultVaultId
        // Passing this means loaded lists and chosen hosts come back through the two overridden
        // listener methods.
        hostSelector = PortForwardingHostSelector( host, group, repository, vaultId, this)
    }

    override fun onHostsLoaded(containers: List<*>, selectedContainerId: Long) {
        presenterScope.launch {
            viewState.showContainers(containers)
            viewState.setSelectedHost(selectedContainerId)
        }
    }

    fun showNoHosts() {
        presenterScope.launch {
            viewState.closeIfNoBackStack()
        }
    }

    fun onGroupSelected(groupId: Int) {
        presenterScope.launch {
            session.reset()
            hostSelector.loadHostsByGroup(groupId)
        }
    }

    fun applyKeySelection(position: Long) {
        presenterScope.launch {
            // A position of -1 reloads the full host list instead of showing a single host.
            if (position == -1L)
                hostSelector.loadHosts()
            else
                hostSelector.showHost(position)
        }
    }

    fun resetSelection() {
        presenterScope.launch {
            viewState.setupHostListAsync()
            hostSelector.loadHosts()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.setupViews()
            // The views and host list are set up before loading starts within the same coroutine.
            viewState.setupHostListAsync()
            hostSelector.loadHosts()
        }
    }

    override fun onHostChosen(checkedHostId: Long) {
        presenterScope.launch {
            // Without a key, the chosen id is returned to the caller; with a key, the flow goes on
            // to export with that key.
            if (key == null)
                viewState.returnHostResult(checkedHostId)
            else
                viewState.navigateToExport(key, checkedHostId)
        }
    }
}
