/*
 * Rebuilds the container as a row of tappable text entries. updatePath clears it, adds the "All
 * hosts" entry with id -1, then walks parent links up from the given group and adds those groups
 * reversed, so the order runs from the root down to the open group.
 */
package quaviria

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import viewholders.ConnectionViewHolder

/**
 * The path of the host selection: "All hosts" and the groups down to the open one, each a tap
 * target tagged with the group it opens.
 */
class PathViewManager(
    private val context: Context,
    private val container: ViewGroup,
    private val onItemClickListener: (View) -> Unit,
    private val onItemLongClickListener: ((View) -> Unit)?
) {

    fun updatePath(groupId: Long?) {
        container.removeAllViews()
        addItem(context.getString(R.string.host_selection_all_hosts), -1L)
        val groups = ServiceContainer.getInstance().groupDBAdapter
        // A null or -1 group gives an empty path. The walk stops at a group with no parent, or
        // when a lookup returns null.
        val path = generateSequence(groupId?.takeIf { it != -1L }?.let { groups.getItemByLocalId(it) }) { group ->
            group.parentGroupId?.let { groups.getItemByLocalId(it) }
        }.toList().asReversed()
        path.forEach { addItem(it.title, it.idInDatabase) }
    }

    fun reset() {
        updatePath(null)
    }

    private fun addItem(title: String?, id: Long) {
        val item = TextView(context).apply {
            text = title
            setPadding(16, 8, 16, 8)
            tag = ConnectionViewHolder(id)
            setOnClickListener(onItemClickListener)
            // Returning true marks the long press as consumed.
            onItemLongClickListener?.let { listener -> setOnLongClickListener { listener(it); true } }
        }
        container.addView(item)
    }
}
