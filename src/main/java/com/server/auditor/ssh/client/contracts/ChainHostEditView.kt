/*
 * Declares the Moxy view of the host chain editor and a CommandViewState for it. Click listeners,
 * the final host name, the OS icon, the title and the host id list are state calls kept per tag,
 * so a reattached view is rebuilt from the newest of each. Refreshing, host selection, the saved
 * result and cancelling are one-shot.
 */
package com.server.auditor.ssh.client.contracts

import android.text.SpannableStringBuilder
import app.icons.OsIconProvider
import com.server.auditor.ssh.client.models.ChainingHost
import moxy.MvpView

/** The host chain editor: the jump hosts in order before the final host. */
interface ChainHostEditView : MvpView {
    fun bindClickListeners()

    fun showFinalHostName(finalHostName: String)

    fun showOsIcon(osModelType: OsIconProvider.OsModelType)

    fun setTitle(title: SpannableStringBuilder)

    fun updateHostList(list: ArrayList<Long>?)

    fun refreshChainList()

    fun navigateToHostSelection(filteredHostId: LongArray, hostId: Long?)

    fun showHostSaved(chainHost: ChainingHost?)

    fun closeWithCancel()
}

/** Records the chain editor's calls for a view that attaches later (see CommandViewState). */
class ChainHostEditViewState : CommandViewState<ChainHostEditView>(), ChainHostEditView {
    /**
     * These tags are short words, not method names. Each must stay unique in this class, since two
     * methods sharing a tag would replace each other's queued command.
     */
    override fun bindClickListeners() = state("bind") { it.bindClickListeners() }

    override fun showFinalHostName(finalHostName: String) = state("name") { it.showFinalHostName(finalHostName) }

    override fun showOsIcon(osModelType: OsIconProvider.OsModelType) = state("icon") { it.showOsIcon(osModelType) }

    override fun setTitle(title: SpannableStringBuilder) = state("title") { it.setTitle(title) }

    override fun updateHostList(list: ArrayList<Long>?) = state("list") { it.updateHostList(list) }

    override fun refreshChainList() = once("refresh") { it.refreshChainList() }

    override fun navigateToHostSelection(filteredHostId: LongArray, hostId: Long?) =
        once("select") { it.navigateToHostSelection(filteredHostId, hostId) }

    override fun showHostSaved(chainHost: ChainingHost?) = once("saved") { it.showHostSaved(chainHost) }

    override fun closeWithCancel() = once("cancel") { it.closeWithCancel() }
}
