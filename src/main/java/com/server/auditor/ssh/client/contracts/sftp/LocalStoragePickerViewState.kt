package com.server.auditor.ssh.client.contracts.sftp

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.models.Host

/**
 * Forwards each LocalStoragePickerView call to the attached views and records it as a command, so
 * a view that attaches later gets the state replayed.
 */
class LocalStoragePickerViewState : CommandViewState<LocalStoragePickerView>(), LocalStoragePickerView {

    override fun setupViews() = state("setupViews") { it.setupViews() }

    override fun openDirectoryTree() =
        once("openDirectoryTree") { it.openDirectoryTree() }

    override fun navigateBackOrFinish() =
        once("navigateBackOrFinish") { it.navigateBackOrFinish() }

    override fun showDirectories(directories: List<String>) =
        state("showDirectories") { it.showDirectories(directories) }

    override fun returnSelectedHost(host: Host) =
        once("returnSelectedHost") { it.returnSelectedHost(host) }
}
