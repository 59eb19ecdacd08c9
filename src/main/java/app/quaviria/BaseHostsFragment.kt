/*
 * Keeps one shared row list, items, which reload rebuilds from the local database. It rebuilds
 * each time the screen resumes, the search text changes or a group is opened, and HostRowsAdapter
 * reads that list for both its count and its rows. The open level lives in groupId and the
 * lower-cased search text in query, and both decide what reload lets in. Taps arrive through the
 * InteractListener methods, so a subclass decides what a click or long press does. Ending the
 * action mode clears the adapter's selection and redraws every row.
 */
package app.quaviria

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import app.history.ActionModeHelper
import app.navigation.BottomAppBarFabController
import app.ui.adapters.BaseListAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import java.util.Locale

/**
 * A list of the groups and hosts of one group level (the top level first). A tap on a group opens
 * it; what a tap on a host does, and the action mode's menu, are the subclass's. The bottom bar's
 * search narrows the rows by title and address.
 */
abstract class BaseHostsFragment : Fragment(), InteractListener, ActionMode.Callback {

    /**
     * Groups first, then hosts, wrapped as GroupItem or HostItem. The adapter reads positions
     * straight from this list, so every change must be followed by a notify call, as reload does.
     */
    @JvmField
    protected val items: MutableList<Any> = ArrayList()

    @JvmField
    protected val adapter = HostRowsAdapter()

    /**
     * It is an inner class, so its clear method reaches this fragment's adapter directly.
     */
    @JvmField
    protected val actionModeHelper = SelectionModeHelper()

    @JvmField
    protected val listControls = BottomAppBarFabController()

    @JvmField
    protected var searchMenuItem: MenuItemImpl? = null

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var recyclerView: RecyclerView

    /**
     * Null means the top level: groups whose parentGroupId is null, plus the hosts that loadHosts
     * returns for no group.
     */
    private var groupId: Long? = null
    /**
     * Kept lower case so matches can compare it with lower-cased texts; when it is empty, every
     * row is shown.
     */
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.base_hosts_fragment, container, false)
        // The !! fails at once if the layout has no recycler_view.
        recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Runs after the adapter is attached; it needs the activity, since the bottom bar is bound
        // there.
        initControls()
        return layout
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up rows that changed in the database while the screen was
        // hidden.
        reload()
    }

    open fun getMenuResId(): Int = R.menu.grid_menu

    /** Binds the bottom bar: its menu, its search item and, when offered, the add button. */
    open fun initControls() {
        listControls.bind(requireActivity())
        listControls.setBottomAppBarMenu(getMenuResId())
        // Null when the menu has no search item; the safe cast below then skips the listener.
        searchMenuItem = listControls.findMenuItem(R.id.search)
        (searchMenuItem?.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A submit is treated as a change, so pressing enter gives the same rows as typing.
            override fun onQueryTextSubmit(text: String?): Boolean = onQueryTextChange(text)

            override fun onQueryTextChange(text: String?): Boolean {
                // Null text becomes empty and shows all rows. Locale.ENGLISH keeps the
                // lower-casing independent of the device language; for example "WEB" becomes
                // "web".
                query = text.orEmpty().lowercase(Locale.ENGLISH)
                reload()
                return true
            }
        })
        if (!showsAddButton()) {
            listControls.setFabVisibilityCondition { true }
        }
    }

    /** Rows are only selected here; nothing is opened for editing. */
    protected open fun isSelectionOnly(): Boolean = false

    protected open fun showsAddButton(): Boolean = !isSelectionOnly()

    /** The hosts of the open group level (the hosts outside any group at the top). */
    protected open fun loadHosts(): MutableList<Any> {
        val container = ServiceContainer.getInstance()
        val id = groupId
        // At the top level the base adapter's list is used. Inside a group, each of the group's
        // rows is looked up again by its database id, and mapNotNull drops ids the sync repository
        // returns nothing for.
        val hosts: List<Host> = if (id == null) {
            container.hostsDbAdapter.itemsForBaseAdapter
        } else {
            container.hostDBAdapter.getItemsListByGroupId(id).mapNotNull {
                container.syncRepository.getHostById(it.idInDatabase)
            }
        }
        // Returned as a fresh mutable list, so an override can add or remove rows.
        return hosts.toMutableList()
    }

    private fun reload() {
        // When the fragment is not attached, it returns without touching items.
        if (!isAdded) return
        // Groups are kept only if their parent is the open level and their title holds the query;
        // the hosts inside a group do not keep it.
        val groups = ServiceContainer.getInstance().groupDBAdapter.getItemListWhichNotDeleted()
            .filter { it.parentGroupId == groupId }
            .filter { matches(it.title) }
        items.clear()
        groups.forEach { items.add(GroupItem(it)) }
        loadHosts().forEach {
            // Assumes that loadHosts, overrides included, yields only Host objects; any other type
            // throws ClassCastException.
            val host = it as Host
            if (matches(host.alias) || matches(host.host)) items.add(HostItem(host))
        }
        // Notifies for the whole list, since rows can be added, removed and reordered at once.
        adapter.notifyDataSetChanged()
    }

    /**
     * An empty query matches everything, even null text; otherwise null never matches. Query
     * "prod" matches the title "Prod-DB" once it is lower-cased.
     */
    private fun matches(text: String?): Boolean =
        query.isEmpty() || (text != null && text.lowercase(Locale.ENGLISH).contains(query))

    /** Opens the group with this local id: its subgroups and hosts replace the rows. */
    protected fun openGroup(id: Long) {
        groupId = id
        // The selection is cleared before reload, because the same positions will hold other rows
        // afterwards.
        adapter.clearSelection()
        reload()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionModeHelper.onActionModeCreated(mode, menu, 0)
        // Returning true lets the action mode start.
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode) {
        actionModeHelper.onActionModeDestroyed()
        adapter.clearSelection()
        // Redrawing every row keeps any row from staying activated after the mode ends.
        adapter.notifyDataSetChanged()
    }

    /** The action mode of the list; clearing it also drops the checked rows. */
    inner class SelectionModeHelper : ActionModeHelper() {
        fun start(activity: AppCompatActivity, callback: ActionMode.Callback) {
            startActionMode(activity, callback)
        }

        fun clear() {
            adapter.clearSelection()
            adapter.notifyDataSetChanged()
            finish()
        }
    }

    /** Group and host rows; a checked row is shown activated. */
    inner class HostRowsAdapter : BaseListAdapter() {

        override fun findPositionById(id: Long): Int? {
            // Only host rows are checked, by host id, so group rows never match. A -1 from
            // indexOfFirst becomes null, meaning no position.
            val index = items.indexOfFirst { it is HostItem && it.host.id == id }
            return if (index < 0) null else index
        }

        /** The length of the check flip animation that the rows show. */
        fun isAllSelected(): Long = if (getSelectedCount() == items.size) 0L else FLIP_DURATION

        override fun getItemCount(): Int = items.size

        /**
         * Every row, group or host, uses the same target_host_item layout; its views are looked up
         * by id at bind time.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.target_host_item, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView
            val title = row.findViewById<TextView>(R.id.title)!!
            val subtitle = row.findViewById<TextView>(R.id.subtitle)!!
            when (val item = items[position]) {
                is GroupItem -> {
                    title.text = item.group.title
                    subtitle.setText(R.string.hosts_group_row)
                }
                is HostItem -> {
                    title.text = if (item.host.alias.isNullOrEmpty()) item.host.host else item.host.alias
                    subtitle.text = item.host.host
                }
            }
            // Set on every bind, because recycled holders would otherwise keep an earlier row's
            // state.
            row.isActivated = isSelected(position)
            // Only the activated look follows the check; the duration argument is ignored.
            val checkedListener = CheckedChangeListener { checked, _ -> row.isActivated = checked }
            // bindingAdapterPosition is read at tap time, so the tap reports where the row is now,
            // even after the list has shifted.
            row.setOnClickListener { onItemClick(holder.bindingAdapterPosition, checkedListener) }
            row.setOnLongClickListener { onItemLongClick(holder.bindingAdapterPosition, checkedListener) }
        }
    }

    private companion object {
        /**
         * isAllSelected returns this value unless the selected count equals items.size, when it
         * returns 0. With 3 of 5 rows selected it gives 300; with 5 of 5 it gives 0.
         */
        const val FLIP_DURATION = 300L
    }
}
