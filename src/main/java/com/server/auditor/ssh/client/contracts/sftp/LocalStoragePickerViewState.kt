package com.server.auditor.ssh.client.contracts.sftp

import com.server.auditor.ssh.client.models.Host
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Forwards each LocalStoragePickerView call to the attached views and records it as a command, so
 * a view that attaches later gets the state replayed.
 */
class LocalStoragePickerViewState : MvpViewState<LocalStoragePickerView>(), LocalStoragePickerView {

    private fun command(tag: String, strategy: Class<out StateStrategy>, action: (LocalStoragePickerView) -> Unit) {
        val command = object : ViewCommand<LocalStoragePickerView>(tag, strategy) {
            override fun apply(view: LocalStoragePickerView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(action)
        viewCommands.afterApply(command)
    }

    override fun setupViews() = command("setupViews", AddToEndSingleStrategy::class.java) { it.setupViews() }

    override fun openDirectoryTree() =
        command("openDirectoryTree", OneExecutionStateStrategy::class.java) { it.openDirectoryTree() }

    override fun navigateBackOrFinish() =
        command("navigateBackOrFinish", OneExecutionStateStrategy::class.java) { it.navigateBackOrFinish() }

    override fun showDirectories(directories: List<String>) =
        command("showDirectories", AddToEndSingleStrategy::class.java) { it.showDirectories(directories) }

    override fun returnSelectedHost(host: Host) =
        command("returnSelectedHost", OneExecutionStateStrategy::class.java) { it.returnSelectedHost(host) }
}
