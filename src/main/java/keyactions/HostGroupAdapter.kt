package keyactions

import android.graphics.Point
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.sync.SyncEngine
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.quaviria.SectionHeaderItem
import hostitems.HostSelectListener

/**
 * The hosts and groups an entity is attached to, one title per row. A click is reported to the
 * listener by position and then to [onRowClick]; a long click goes to the listener only.
 */
class HostGroupAdapter(
    val items: ArrayList<ContainerItem>,
    private val listener: HostSelectListener,
    private val onRowClick: () -> Unit,
) : RecyclerView.Adapter<HostGroupAdapter.RowHolder>() {

    class RowHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /** Redraws every row after [items] was changed in place. */
    fun refreshItems() = notifyDataSetChanged()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val title = TextView(parent.context)
        title.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return RowHolder(title)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.title.text = when (val item = items[position]) {
            is HostItem -> SyncEngine.getHostTitle(item.host)
            is GroupItem -> item.group.title
            is SectionHeaderItem -> item.title
            else -> ""
        }
        holder.title.setOnClickListener {
            listener.onItemClick(holder.bindingAdapterPosition) { _, _ -> }
            onRowClick()
        }
        holder.title.setOnLongClickListener {
            listener.onItemLongClickAt(holder.bindingAdapterPosition, Point(), { _, _ -> })
        }
    }
}
