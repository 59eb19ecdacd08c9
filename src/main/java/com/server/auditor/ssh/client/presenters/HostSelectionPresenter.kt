/*
 * Drives a host-picking screen by keeping the chosen host id and the search state, and by
 * forwarding user actions to a HostSelectionInteractor built on first use. The interactor reports
 * back through a listener object, and the presenter relays those callbacks to the view. Every
 * method body runs as a coroutine in presenterScope. Each attach pushes the stored selection and
 * search mode again, so a recreated view shows the same state.
 */
package com.server.auditor.ssh.client.presenters

import app.di.ServiceContainer
import app.hosts.sorting.SortType
import app.sync2.GroupedHostsLoader
import com.server.auditor.ssh.client.contracts.HostSelectionView
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.models.HostModel
import interactor.HostSelectionInteractor
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class HostSelectionPresenter(private val filteredHostId: LongArray, private val groupId: Long?) : MvpPresenter<HostSelectionView>() {
    /**
     * Lazy, so the loader and the interactor are built on the first action. The interactorListener
     * field is declared below this one, but it has been set by the time the lazy value is first
     * read.
     */
    private val interactorLazy = lazy { createInteractor() }

    /**
     * Selecting a host goes through applySelectedHost, so the stored id, the view and the
     * interactor stay in step. showHost hands the id straight back to the view.
     */
    private val interactorListener = object : HostSelectionInteractor.OnShowHostListener {
        override fun selectHost(id: Long) {
            presenterScope.launch {
                applySelectedHost(id)
            }
        }

        override fun showHost(id: Long) {
            presenterScope.launch {
                viewState.returnHostId(id)
            }
        }

        override fun updateHostList(hostList: List<Any>) {
            presenterScope.launch {
                // Only HostModel entries reach the view; items of any other type in the list are
                // dropped.
                viewState.showHostList(hostList.filterIsInstance<HostModel>())
            }
        }

    }

    /**
     * Active carries the current query, which is empty by default. Inactive carries no query.
     */
    sealed class SearchState {
        data class Active(val searchSentence: String = "") : SearchState() {
            fun copyWith(searchSentence: String): Active {
                return Active(searchSentence)
            }
        }

        data object Inactive : SearchState()
    }

    private var selectedHostId: Long? = null
    private var searchState: SearchState = SearchState.Inactive

    private fun getInteractor() = interactorLazy.value

    private fun createInteractor(): HostSelectionInteractor {
        val groupDbAdapter: GroupDBAdapter = ServiceContainer.instance.groupDBAdapter
        val hostsDBAdapter: HostsDBAdapter = ServiceContainer.instance.hostDBAdapter
        val groupedHostsLoader = GroupedHostsLoader(groupDbAdapter, hostsDBAdapter)
        return HostSelectionInteractor(groupedHostsLoader, interactorListener)
    }

    private fun isSelectionEmpty(): Boolean {
        // -1 counts as no selection, the same as null.
        return selectedHostId == null || selectedHostId == -1L
    }

    /**
     * The field is set before the interactor call, so a later loadPage or attach sees the new id.
     */
    private fun applySelectedHost(selectedId: Long?) {
        presenterScope.launch {
            selectedHostId = selectedId
            viewState.showSelectedHost(selectedId)
            getInteractor().updateSelection(filteredHostId, selectedId, groupId)
        }
    }

    override fun attachView(view: HostSelectionView) {
        super.attachView(view)
        // Runs on every attach, including the first, where a null selection is sent.
        applySelectedHost(selectedHostId)

        viewState.showSearchMode(searchState)
    }

    fun loadPage(page: Int) {
        presenterScope.launch {
            // The current selection is passed with the page number, so the load can take it into
            // account.
            getInteractor().loadPage(page, selectedHostId)
        }
    }

    fun resetSearch() {
        presenterScope.launch {
            // Back with search open only closes search; with search closed it goes up from an open
            // group to all hosts, or closes the selection with nothing picked.
            when (searchState) {
                is SearchState.Active -> {
                    searchState = SearchState.Inactive
                    viewState.showSearchMode(searchState)
                }

                else -> {
                    if (!isSelectionEmpty()) {
                        viewState.resetPath()
                        // Passing null clears the stored id, the view's highlight and the
                        // interactor's selection.
                        applySelectedHost(null)
                    } else {
                        viewState.clearSelectionAndGoBack()
                    }
                }
            }
        }
    }

    fun sanitizeSearch() {
        presenterScope.launch {
            // A non-blank query is cleared but search stays active; a blank one closes search.
            searchState = when (val state = searchState) {
                is SearchState.Active -> {
                    if (state.searchSentence.isNotBlank()) state.copyWith("")
                    else SearchState.Inactive
                }

                is SearchState.Inactive -> SearchState.Inactive
            }
            viewState.showSearchMode(searchState)
        }
    }

    /**
     * Re-selecting the current host does nothing; for example, tapping host 5 while 5 is selected.
     * A null previous id always applies the new one.
     */
    fun selectHostIfChanged(id: Long) {
        presenterScope.launch {
            val previousId = selectedHostId
            if (previousId == null || previousId != id) {
                applySelectedHost(id)
            }
        }
    }

    fun activateSearch() {
        presenterScope.launch {
            // Starts with an empty query, which replaces any earlier text.
            searchState = SearchState.Active()
            viewState.showSearchMode(searchState)
        }
    }

    fun search(newSearchSentence: String) {
        presenterScope.launch {
            // The query is stored before the interactor call, so a later attach restores it
            // through showSearchMode.
            searchState = SearchState.Active(newSearchSentence)
            // The interactor takes the query as a one-element array.
            getInteractor().search(arrayOf(newSearchSentence))
        }
    }

    fun openSearch() {
        presenterScope.launch {
            // Only shows the sort menu; the search state is left unchanged.
            viewState.showSortMenu()
        }
    }

    fun sortHosts(sortType: SortType) {
        presenterScope.launch {
            getInteractor().sortHosts(sortType)
        }
    }

    /**
     * initViews runs only on the first attach, while attachView re-applies state on every attach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initViews()
        }
    }

    companion object
}
