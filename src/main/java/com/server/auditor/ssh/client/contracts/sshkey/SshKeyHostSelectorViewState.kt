/*
 * Records each host selector call as a named command and forwards it to the attached views.
 * setSelectedHost goes through state, while returnHostResult takes the same host id but goes
 * through once. Marking a host is therefore held as screen state, and returning one is a single
 * action.
 */
package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.database.models.SshKeyDBModel

/**
 * Moxy view state for SshKeyHostSelectorView: the list and the group shown keep their newest
 * call; errors, results and navigation run once.
 */
class SshKeyHostSelectorViewState : CommandViewState<SshKeyHostSelectorView>(), SshKeyHostSelectorView {

    override fun setupViews() =
        state("setupViews") { it.setupViews() }

    override fun showGetDataError() =
        once("showGetDataError") { it.showGetDataError() }

    override fun showContainers(containersList: List<*>) =
        state("showContainers") { it.showContainers(containersList) }

    /**
     * The asynchronous list set-up is recorded as state, next to setupViews, rather than run once.
     */
    override fun setupHostListAsync() =
        state("setupHostListAsync") { it.setupHostListAsync() }

    override fun setSelectedHost(hostId: Long) =
        state("setSelectedHost") { it.setSelectedHost(hostId) }

    /**
     * Export needs both the key model and the target host id, so the two travel together in one
     * command.
     */
    override fun navigateToExport(sshKeyDBModel: SshKeyDBModel, hostId: Long) =
        once("navigateToExport") { it.navigateToExport(sshKeyDBModel, hostId) }

    override fun returnHostResult(hostId: Long) =
        once("returnHostResult") { it.returnHostResult(hostId) }

    override fun closeIfNoBackStack() =
        once("closeIfNoBackStack") { it.closeIfNoBackStack() }
}
