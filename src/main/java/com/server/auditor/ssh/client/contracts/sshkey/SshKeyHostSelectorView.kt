package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import moxy.MvpView

/** The screen that picks the host an SSH key is sent to (or a host for the key editor). */
interface SshKeyHostSelectorView : MvpView {
    fun setupViews()
    fun showGetDataError()
    fun showContainers(containersList: List<*>)
    fun setupHostListAsync()
    fun setSelectedHost(hostId: Long)
    fun navigateToExport(sshKeyDBModel: SshKeyDBModel, hostId: Long)
    fun returnHostResult(hostId: Long)
    fun closeIfNoBackStack()
}
