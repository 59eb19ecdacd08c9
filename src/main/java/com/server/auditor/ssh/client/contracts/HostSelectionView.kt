package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.models.HostModel
import com.server.auditor.ssh.client.presenters.HostSelectionPresenter
import moxy.MvpView

/** The host selection: a path of groups, the rows of the open group, search and sort. */
interface HostSelectionView : MvpView {
    fun initViews()

    fun showSelectedHost(hostId: Long?)

    fun showHostList(hostList: List<HostModel>)

    fun showSearchMode(mode: HostSelectionPresenter.SearchState)

    fun showSortMenu()

    fun resetPath()

    fun returnHostId(hostId: Long)

    fun clearSelectionAndGoBack()
}

/** Records the host selection's calls for a view that attaches later (see CommandViewState). */
class HostSelectionViewState : CommandViewState<HostSelectionView>(), HostSelectionView {
    override fun initViews() = state("init") { it.initViews() }

    override fun showSelectedHost(hostId: Long?) = state("selected") { it.showSelectedHost(hostId) }

    override fun showHostList(hostList: List<HostModel>) = state("list") { it.showHostList(hostList) }

    override fun showSearchMode(mode: HostSelectionPresenter.SearchState) = state("search") { it.showSearchMode(mode) }

    override fun showSortMenu() = once("sort") { it.showSortMenu() }

    override fun resetPath() = once("path") { it.resetPath() }

    override fun returnHostId(hostId: Long) = once("return") { it.returnHostId(hostId) }

    override fun clearSelectionAndGoBack() = once("back") { it.clearSelectionAndGoBack() }
}
