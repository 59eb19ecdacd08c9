package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for SshKeyHostSelectorView: the list and the group shown keep their newest
 * call; errors, results and navigation run once.
 */
class SshKeyHostSelectorViewState : MvpViewState<SshKeyHostSelectorView>(), SshKeyHostSelectorView {

    private fun command(
        tag: String,
        strategy: Class<out StateStrategy>,
        call: (SshKeyHostSelectorView) -> Unit
    ) {
        val command = object : ViewCommand<SshKeyHostSelectorView>(tag, strategy) {
            override fun apply(mvpView: SshKeyHostSelectorView) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(call)
        viewCommands.afterApply(command)
    }

    override fun setupViews() =
        command("setupViews", AddToEndSingleStrategy::class.java) { it.setupViews() }

    override fun showGetDataError() =
        command("showGetDataError", OneExecutionStateStrategy::class.java) { it.showGetDataError() }

    override fun showContainers(containersList: List<*>) =
        command("showContainers", AddToEndSingleStrategy::class.java) { it.showContainers(containersList) }

    override fun setupHostListAsync() =
        command("setupHostListAsync", AddToEndSingleStrategy::class.java) { it.setupHostListAsync() }

    override fun setSelectedHost(hostId: Long) =
        command("setSelectedHost", AddToEndSingleStrategy::class.java) { it.setSelectedHost(hostId) }

    override fun navigateToExport(sshKeyDBModel: SshKeyDBModel, hostId: Long) =
        command("navigateToExport", OneExecutionStateStrategy::class.java) { it.navigateToExport(sshKeyDBModel, hostId) }

    override fun returnHostResult(hostId: Long) =
        command("returnHostResult", OneExecutionStateStrategy::class.java) { it.returnHostResult(hostId) }

    override fun closeIfNoBackStack() =
        command("closeIfNoBackStack", OneExecutionStateStrategy::class.java) { it.closeIfNoBackStack() }
}
