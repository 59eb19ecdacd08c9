/*
 * The caller passes the snippet, its current host links and its vault id through the setters
 * before the view is built, because onCreateView reads them only once. The view is a check-box
 * list of the non-deleted hosts whose encryptedWith equals the stored vault id, with the already
 * linked hosts pre-checked. On Done, each checked row is turned into a link model: an existing
 * link is reused, and a new one is created otherwise.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.models.SnippetItem

/**
 * Picks the default hosts of a snippet: the hosts of the snippet's vault with a check box each;
 * Done hands the checked ones to the listener as links of the snippet.
 */
class SnippetHostsEditorFragment : Fragment() {

    private var snippet: SnippetItem? = null
    private var isPanelTerminal = false
    private val selectedHosts = ArrayList<SnippetHostDBModel>()
    /**
     * Compared with each host's encryptedWith, so a null value selects the hosts whose own value
     * is null.
     */
    private var encryptedWith: Long? = null
    private var listener: SnippetEditorScreen.OnSnippetHostsSelectedListener? = null

    fun setSnippet(snippet: SnippetItem) {
        this.snippet = snippet
    }

    fun setPanelTerminal(isPanelTerminal: Boolean) {
        this.isPanelTerminal = isPanelTerminal
    }

    fun setSnippetHosts(snippetHosts: List<SnippetHostDBModel>) {
        // Replaces the list instead of appending to it, so a second call leaves no duplicate
        // links.
        selectedHosts.clear()
        selectedHosts.addAll(snippetHosts)
    }

    fun setEncryptedWith(encryptedWith: Long?) {
        this.encryptedWith = encryptedWith
    }

    fun setOnHostsSelectedListener(listener: SnippetEditorScreen.OnSnippetHostsSelectedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Only hosts of the snippet's own vault can be its default hosts.
        val hosts: List<HostDBModel> = ServiceContainer.getInstance().hostDBAdapter.getItemListWhichNotDeleted()
            .filter { it.encryptedWith == encryptedWith }
        val listView = ListView(context)
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_list_item_multiple_choice,
            hosts.map { if (it.title.isNullOrBlank()) it.address else it.title }
        )
        val selectedHostIds = selectedHosts.map { it.hostId }.toSet()
        // The row index equals the host index, because the adapter was built from this same list
        // in the same order.
        hosts.forEachIndexed { index, host -> listView.setItemChecked(index, host.idInDatabase in selectedHostIds) }

        val doneButton = Button(context)
        doneButton.setText(R.string.snippet_hosts_done)
        doneButton.setOnClickListener {
            // Without a snippet, new links get snippet id 0.
            val snippetId = snippet?.getId() ?: 0L
            val checked = listView.checkedItemPositions
            // Positions that were never touched read as false, so only checked rows pass. For
            // example, three hosts with rows 0 and 2 checked give two links, in host order.
            val result = hosts.indices.filter { checked.get(it) }.map { index ->
                // A host already linked keeps its stored link.
                selectedHosts.firstOrNull { it.hostId == hosts[index].idInDatabase }
                    ?: SnippetHostDBModel(snippetId, hosts[index].idInDatabase).apply { setEncryptedWith(encryptedWith) }
            }
            listener?.onSnippetHostsSelected(result)
        }

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // A clickable layout consumes taps on its empty area instead of letting them through.
        root.isClickable = true
        root.setBackgroundColor(0xFFFFFFFF.toInt())
        // A height of 0 with weight 1 gives the list all the space the button leaves.
        root.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(doneButton)
        return root
    }
}
