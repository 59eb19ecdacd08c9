package com.server.auditor.ssh.client.contracts.sftp

import com.server.auditor.ssh.client.models.Host
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The local storage picker of the SFTP screen: the remembered folders and the picked host. */
interface LocalStoragePickerView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setupViews() = initViews()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openDirectoryTree()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateBackOrFinish() = onPresenterDestroyed()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDirectories(directories: List<String>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun returnSelectedHost(host: Host) = selectHost(host)

    /** A picker that hands the host to its own listener (LocalDirectoryPickerFragment) sets up here. */
    fun initViews() {}

    fun onPresenterDestroyed() {}

    fun selectHost(host: Host) {}
}
