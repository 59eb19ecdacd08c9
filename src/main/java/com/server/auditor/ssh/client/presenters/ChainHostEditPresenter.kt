package com.server.auditor.ssh.client.presenters

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import app.di.ServiceContainer
import app.hostmenu.HostListUtils
import app.icons.OsIconProvider
import app.quaviria.CheckedChangeListener
import app.quaviria.InteractListener
import com.server.auditor.ssh.client.contracts.ChainHostEditView
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract
import moxy.MvpPresenter

/**
 * The host chain editor: the jump hosts, in order, that lead to the final host. Add host opens the
 * host selection, a tap on a jump host takes it out, Clear empties the chain; Save keeps the chain
 * on the host (a host not saved yet gets it with its own save) and hands it back.
 */
class ChainHostEditPresenter(
    private val finalHostName: String?,
    chainingHost: ChainingHost?,
    private val chainingType: String?,
    private val hostId: Long,
    private val selectedHostId: Long?
) : MvpPresenter<ChainHostEditView>(), InteractListener {

    private val chainHostIds: ArrayList<Long> =
        ArrayList(chainingHost?.hostList.orEmpty().map { it.id })
    private val chainRowId: Long = chainingHost?.idInDatabase ?: -1L

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.bindClickListeners()
        val finalHost = if (hostId > 0) ServiceContainer.getInstance().syncRepository.getHostById(hostId) else null
        viewState.showFinalHostName(finalHostName ?: finalHost?.headerText.orEmpty())
        viewState.showOsIcon(OsIconProvider.forOsModel(finalHost?.osModelType))
        showChain()
    }

    /** The host picked in the host selection joins the end of the chain; -1 means none was picked. */
    fun onHostIdSelected(hostId: Long) {
        if (hostId == -1L || hostId == this.hostId || chainHostIds.contains(hostId)) {
            return
        }
        chainHostIds.add(hostId)
        showChain()
    }

    /** Add host: the selection offers every host that is not already in the chain or the final one. */
    fun onPrimaryClick() {
        val filtered = (chainHostIds + hostId).toLongArray()
        viewState.navigateToHostSelection(filtered, selectedHostId)
    }

    /** Clear: the chain is emptied. */
    fun onSecondaryClick() {
        chainHostIds.clear()
        showChain()
    }

    fun onSaveClicked() {
        val chain = ChainingHost(chainRowId, hosts())
        if (hostId > 0) {
            chain.idInDatabase = saveChain()
        }
        viewState.showHostSaved(chain)
    }

    fun onBackClicked() {
        viewState.closeWithCancel()
    }

    /** A tap on a jump host takes it out of the chain. */
    override fun onItemClick(position: Int, listener: CheckedChangeListener?) {
        if (position in chainHostIds.indices) {
            chainHostIds.removeAt(position)
            showChain()
        }
    }

    override fun onItemLongClick(position: Int, listener: CheckedChangeListener?): Boolean = false

    private fun hosts(): List<Host> =
        chainHostIds.mapNotNull { ServiceContainer.getInstance().syncRepository.getHostById(it) }

    /** Writes the chain row of the host through the chain table's sync adapter; returns its id. */
    private fun saveChain(): Long {
        val dbAdapter = ServiceContainer.getInstance().chainHostsDBAdapter
        val apiAdapter = object : ApiAdapterAbstract<ChainHostsDBModel>(dbAdapter) {}
        val row = dbAdapter.itemListWhichNotDeleted.firstOrNull { it.hostId == hostId }
        val ids = HostListUtils.joinConnectionIds(chainHostIds)
        return when {
            row == null && chainHostIds.isEmpty() -> -1L
            row == null -> apiAdapter.postItem(ChainHostsDBModel(hostId, ids))
            chainHostIds.isEmpty() -> {
                apiAdapter.deleteItem(row)
                -1L
            }
            else -> {
                row.chainigHosts = ids
                apiAdapter.putItem(row)
                row.idInDatabase
            }
        }
    }

    private fun showChain() {
        viewState.updateHostList(ArrayList(chainHostIds))
        viewState.refreshChainList()
        viewState.setTitle(title())
    }

    /** "Chain" for a host, "Group chain" for a group, with the chain's header in bold after it. */
    private fun title(): SpannableStringBuilder {
        val title = SpannableStringBuilder(if (chainingType == CHAINING_TYPE_GROUP) "Group chain" else "Chain")
        val header = ChainingHost(chainRowId, hosts()).header
        if (header.isNotEmpty()) {
            title.append(": ")
            val start = title.length
            title.append(header)
            title.setSpan(StyleSpan(Typeface.BOLD), start, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return title
    }

    companion object {
        const val CHAINING_TYPE_GROUP = "group"
    }
}
