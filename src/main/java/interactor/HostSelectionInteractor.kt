package interactor

import app.hosts.sorting.SortType
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.sync2.GroupedHostsLoader
import com.server.auditor.ssh.client.models.HostModel
import sorting.HostSortType

/**
 * The rows of the host selection: the groups and hosts of the open group (or of the top level),
 * without the hosts it must not offer, narrowed by the search and in the chosen order. A tapped
 * group is opened, a tapped host is picked.
 */
class HostSelectionInteractor(
    private val groupedHostsLoader: GroupedHostsLoader,
    private val listener: OnShowHostListener
) {

    interface OnShowHostListener {
        fun selectHost(id: Long)

        fun showHost(id: Long)

        fun updateHostList(hostList: List<Any>)
    }

    private var filteredHostIds: Set<Long> = emptySet()
    private var openGroupId: Long? = null
    private var searchSentence = ""
    private var sortType: SortType = HostSortType.ByName
    private var items: List<ContainerItem> = emptyList()

    /** Opens the selected group, or the start group when none is selected. */
    fun updateSelection(filteredHostId: LongArray, selectedId: Long?, groupId: Long?) {
        filteredHostIds = filteredHostId.toSet()
        openGroupId = selectedId ?: groupId
        showItems()
    }

    /** A tap on the row at this position. */
    fun loadPage(position: Int, selectedHostId: Long?) {
        when (val item = items.getOrNull(position)) {
            is GroupItem -> listener.selectHost(item.group.idInDatabase)
            is HostItem -> listener.showHost(item.host.id)
            else -> Unit
        }
    }

    fun search(searchSentences: Array<String>) {
        searchSentence = searchSentences.firstOrNull().orEmpty().trim()
        showItems()
    }

    fun sortHosts(sortType: SortType) {
        this.sortType = sortType
        showItems()
    }

    private fun showItems() {
        val loaded = groupedHostsLoader.loadItems(openGroupId).filterIsInstance<ContainerItem>()
        val groups = loaded.filterIsInstance<GroupItem>()
            .filter { it.group.title.orEmpty().contains(searchSentence, ignoreCase = true) }
        val hosts = loaded.filterIsInstance<HostItem>()
            .filter { it.host.id !in filteredHostIds }
            .filter { it.host.headerText.orEmpty().contains(searchSentence, ignoreCase = true) }
        val sortedHosts = when (sortType) {
            HostSortType.ByDate -> hosts.sortedByDescending { it.host.id }
            else -> hosts.sortedBy { it.host.headerText.orEmpty().lowercase() }
        }
        items = groups + sortedHosts
        listener.updateHostList(items.map { HostModel(it) })
    }
}
