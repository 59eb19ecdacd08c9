/*
 * Shows a searchable, sortable list of hosts, lets the user pick one, and passes the chosen id
 * back to the previous navigation destination. The presenter is built from the navigation
 * arguments and drives the screen through the HostSelectionView callbacks. initViews wires the
 * listeners, the path view and the recycler first; after that, showHostList, showSelectedHost,
 * showSearchMode and showSortMenu update those views. Clicks, text edits, sort choices and back
 * presses flow the other way, as presenter calls. The result goes into the previous back-stack
 * entry's savedStateHandle under one key: either the chosen id, or -1 for a cleared selection.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.HostSelectionView
import com.server.auditor.ssh.client.models.HostModel
import com.server.auditor.ssh.client.presenters.HostSelectionPresenter
import coroutines.launch
import databinding.FragmentHostSelectionBinding
import app.quaviria.CheckedChangeListener
import quaviria.HostsAdapter
import app.quaviria.InteractListener
import quaviria.PathViewManager
import app.hostmenu.KeyboardHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import sorting.HostSortType
import app.vault.ui.VaultMenuHelper
import viewholders.ConnectionViewHolder

class HostSelection : MvpAppCompatFragment(), HostSelectionView {

    /**
     * Holds the view binding, which is non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentHostSelectionBinding? = null

    /**
     * Throws if used outside that window, for example by a presenter callback that arrives after
     * onDestroyView.
     */
    private val binding: FragmentHostSelectionBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * The selected id is read from the argument's LiveData once, when the presenter is created, so
     * later changes to that LiveData do not reach this constructor.
     */
    private val presenter: HostSelectionPresenter by moxyPresenter {

        val input = navArgs
        HostSelectionPresenter(input.filteredHostsId, input.selectedHostIdLiveData.value)

    }

    private val navArgs: HostSelectionArgs by navArgs()

    /**
     * Only plain clicks do anything: the clicked page number goes to the presenter. Touch and
     * long-click report that they were not handled.
     */
    private val selectionListener = object : InteractListener {

        override fun onItemClick(pageNumber: Int, listener: CheckedChangeListener?) {
            launch { presenter.loadPage(pageNumber) }
        }

        override fun onItemTouch(position: Int, point: Point?, listener: CheckedChangeListener?): Boolean = false

        override fun onItemLongClick(position: Int, listener: CheckedChangeListener?): Boolean = false

    }

    /**
     * Starts empty and is filled only by showHostList.
     */
    private val adapter: HostsAdapter by lazy { HostsAdapter(emptyList<Any>(), selectionListener) }

    /**
     * Assigned in onAttach and removed in onDetach.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Assigned by createPathView during initViews; calling showSelectedHost or resetPath before
     * that makes this lateinit access throw.
     */
    private lateinit var currentPathViewManager: PathViewManager

    /**
     * Assigned by initSortMenu; showSortMenu depends on it existing first.
     */
    private lateinit var sortMenu: PopupMenu

    /**
     * If there is no previous entry, the id is not stored, but the screen still closes.
     */
    override fun returnHostId(hostId: Long) = launch {

        findNavController().previousBackStackEntry?.savedStateHandle?.set(
            LIVE_DATA_HOST_ID, hostId
        )

        closeSearchEditor()

    }

    override fun showSelectedHost(hostId: Long?) = launch {

        // Both null and -1 mean there is no selection, so the path row is hidden; an id such as 42
        // shows it. The path manager gets the id either way, null included.
        val containerVisibility = if (hostId == null || hostId == -1L) {
            HIDDEN_VISIBILITY
        } else {
            View.VISIBLE
        }
        this@HostSelection.binding.pathContainer.visibility = containerVisibility

        this@HostSelection.currentPathViewManager.updatePath(hostId)

    }

    override fun showHostList(hostList: List<HostModel>) = launch {

        // Replaces the whole list and rebinds every row, with no per-item diffing.
        adapter.items.clear()
        adapter.items.addAll(hostList.map { it.item })
        adapter.notifyDataSetChanged()

    }

    override fun showSortMenu() = launch {

        this@HostSelection.sortMenu.show()

    }

    /**
     * Must run after onCreateView, because it reads the binding and creates the lateinit path
     * manager and sort menu.
     */
    override fun initViews() = launch {

        this@HostSelection.bindClickListeners()
        this@HostSelection.createPathView()
        this@HostSelection.initRecyclerView()

    }

    /**
     * Writes -1, the same no-selection marker that showSelectedHost hides the path for, then
     * leaves this screen.
     */
    override fun clearSelectionAndGoBack() = launch {

        findNavController().previousBackStackEntry?.savedStateHandle?.set(
            LIVE_DATA_HOST_ID,
            -1L
        )

        findNavController().navigateUp()

    }

    override fun showSearchMode(mode: HostSelectionPresenter.SearchState) = launch {

        when (mode) {
            is HostSelectionPresenter.SearchState.Active -> {
                // setText fires the text watcher below, so presenter.search receives this sentence
                // again.
                this@HostSelection.binding.searchField.setText(mode.searchSentence)
                this@HostSelection.binding.titleView.visibility = View.GONE
                this@HostSelection.binding.searchField.visibility = View.VISIBLE
                KeyboardHelper.showKeyboard(this@HostSelection.binding.searchField)
            }
            HostSelectionPresenter.SearchState.Inactive -> {
                // The keyboard is hidden while the field is still visible, before it goes GONE.
                KeyboardHelper.hideKeyboard(this@HostSelection.binding.searchField)
                this@HostSelection.binding.searchField.visibility = View.GONE
                this@HostSelection.binding.titleView.visibility = View.VISIBLE
            }
        }

    }

    private fun bindClickListeners() = launch {

        this@HostSelection.binding.titleView.text = getString(R.string.choose_host)

        // Cancel and the system back press both end in presenter.resetSearch.
        this@HostSelection.binding.cancelButton.setOnClickListener {
            presenter.resetSearch()
        }

        this@HostSelection.binding.searchButton.setOnClickListener {
            presenter.activateSearch()
        }

        this@HostSelection.binding.sortButton.setOnClickListener {
            presenter.openSearch()
        }

        this@HostSelection.initSearch()
        this@HostSelection.initSortMenu()

        showVaultSelector()

    }

    private fun createPathView() {

        // Path item clicks route to onHostClick; the fourth argument is passed as null.
        this.currentPathViewManager = PathViewManager(
            requireContext(),
            this@HostSelection.binding.pathContainer as ViewGroup,
            onItemClickListener = { pathItem -> onHostClick(pathItem) },
            null
        )

    }

    private fun onHostClick(itemView: View) {

        // Every path item view must carry a ConnectionViewHolder tag, or this cast throws
        // ClassCastException.
        val pathTag = itemView.tag as ConnectionViewHolder

        // The presenter decides whether the id differs from the current one.
        this@HostSelection.presenter.selectHostIfChanged(pathTag.hostId)

    }

    private fun initRecyclerView() {

        this@HostSelection.binding.hostsRecycler.itemAnimator = DefaultItemAnimator()
        this@HostSelection.binding.hostsRecycler.layoutManager = LinearLayoutManager(context)
        this@HostSelection.binding.hostsRecycler.adapter = adapter

    }

    private fun initSearch() {

        this@HostSelection.binding.searchField.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.searchTextColor
            )
        )

        // Releasing a touch on the field's end icon asks the presenter to sanitize the search.
        this@HostSelection.binding.searchField.setSearchTouchListener {

            this@HostSelection.presenter.sanitizeSearch()

        }

        this@HostSelection.binding.searchField.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(text: Editable?) {

                // Runs after every edit, including programmatic setText; null text becomes an
                // empty string.
                this@HostSelection.presenter.search(text?.toString() ?: EMPTY_STRING)

            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?, start: Int, before: Int,
                count: Int
            ) {
            }

        })

    }

    private fun initSortMenu() = launch {

        this@HostSelection.sortMenu = PopupMenu(requireContext(), this@HostSelection.binding.sortButton)
        this@HostSelection.sortMenu.menuInflater.inflate(R.menu.host_sorting, this@HostSelection.sortMenu.menu)

        // Ids other than the two sort items fall through, yet the listener returns true for every
        // item, so each click counts as handled.
        this@HostSelection.sortMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.host_sort_date -> this@HostSelection.presenter.sortHosts(HostSortType.ByDate)
                R.id.host_sort_name -> this@HostSelection.presenter.sortHosts(HostSortType.ByName)
            }
            true
        }

    }

    private fun showVaultSelector() {

        // Passes the selected id as it stands at this moment, which may be null.
        VaultMenuHelper.bindVaultSelector(
            this@HostSelection.binding.vaultSelector,
            navArgs.selectedHostIdLiveData.value
        )

    }

    // Touches on the trailing padding area (the end drawable) are consumed; a release there runs the action.
    private fun AppCompatEditText.setSearchTouchListener(action: (EditText) -> Unit) {
        this.setOnTouchListener { v, event ->
            if (v is EditText) {
                // totalPaddingRight includes the end compound drawable; for example, a width of
                // 600 and a totalPaddingRight of 80 gives a hit zone of x ≥ 520.
                if (event.x >= v.width - v.totalPaddingRight) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        action.invoke(this)
                    }
                    // Consuming ACTION_DOWN here is what lets the later ACTION_UP reach this
                    // listener. Touches left of the zone return false, so normal cursor and
                    // selection handling still works.
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun closeSearchEditor() {

        KeyboardHelper.hideKeyboard(this@HostSelection.binding.searchField)
        // inclusive false pops back to chainHostEditor and keeps it on top of the stack.
        findNavController().popBackStack(R.id.chainHostEditor, false)

    }

    override fun resetPath() = launch {

        this@HostSelection.currentPathViewManager.reset()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Bound to this fragment's lifecycle and enabled at once, so while the fragment is
        // started, back presses reset the search instead of doing the default back navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            presenter.resetSearch()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false, so the fragment manager adds the view itself.
        _binding = FragmentHostSelectionBinding.inflate(layoutInflater, container, false)

        setupInsets()
        return binding.root
    }

    private fun setupInsets() {
        // Insets are handled on topContainer, which also pads the root from here.
        ViewCompat.setOnApplyWindowInsetsListener(binding.topContainer, ::applyInsets)
    }

    private fun applyInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // topContainer gets the status bar height as top padding, and the root gets the navigation
        // bar height as bottom padding.
        view.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)

        binding.root.setPadding(
            0,
            0,
            0,
            windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        )

        // Returning CONSUMED stops these insets from being dispatched to topContainer's children.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree reference; after this the binding getter throws until the next
        // onCreateView.
        this._binding = null
    }

    override fun onDetach() {
        super.onDetach()
        this.onBackPressedCallback.remove()
    }

    companion object {

        /**
         * Used for the path row when there is no selection.
         */
        private const val HIDDEN_VISIBILITY = View.GONE

        /**
         * The key the previous destination reads; both returnHostId and clearSelectionAndGoBack
         * write to it.
         */
        private const val LIVE_DATA_HOST_ID = "liveDataHostId"

        /**
         * Used as the fallback when the watcher receives null text.
         */
        private const val EMPTY_STRING = ""

    }

}
