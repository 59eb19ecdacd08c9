package quaviria

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HostItemBinding
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.InteractListener
import app.quaviria.SectionHeaderItem
import app.ui.holders.BaseHolder
import app.ui.holders.BaseItemHolder
import app.ui.holders.HeaderHolder
import app.ui.holders.HostViewHolder
import com.server.auditor.ssh.client.R

/**
 * The rows of a hosts-and-groups list ([ContainerItem]s): host rows, group rows and section
 * titles. Taps go to the screen's [InteractListener] with the row's position in [items]; when a
 * drag listener is given, every row hands it its drag events.
 */
class HostsAdapter @JvmOverloads constructor(
    items: List<*>,
    private val interactListener: InteractListener,
    private val dragListener: View.OnDragListener? = null,
) : RecyclerView.Adapter<BaseHolder>() {

    /** The rows shown; a screen may replace them and then notify the adapter. */
    val items: MutableList<Any?> = ArrayList<Any?>(items)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = (items[position] as ContainerItem).type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            ContainerItem.TYPE_HOST -> HostViewHolder(HostItemBinding.inflate(inflater, parent, false), interactListener)
            ContainerItem.TYPE_GROUP -> GroupViewHolder(
                inflater.inflate(R.layout.new_hosts_recycler_item, parent, false),
                interactListener
            )
            else -> SectionViewHolder(inflater.inflate(R.layout.header, parent, false))
        }
        dragListener?.let { holder.itemView.setOnDragListener(it) }
        return holder
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.bind(items[position], false)
    }

    /** A group row: its title, and how many hosts it holds with its subgroups. */
    private class GroupViewHolder(itemView: View, interactListener: InteractListener) :
        BaseItemHolder(itemView, interactListener) {

        override fun bindContent(content: Any?, isSelected: Boolean) {
            val group = (content as GroupItem).group
            headerView.text = group.title
            footerView.text = itemView.resources.getQuantityString(
                R.plurals.hosts_count_plurals,
                group.countAllNestedHosts,
                group.countAllNestedHosts
            )
            iconView.setImageResource(R.drawable.ic_group_oval)
        }
    }

    private class SectionViewHolder(itemView: View) : HeaderHolder(itemView) {
        override fun bind(item: Any?, isSelected: Boolean) {
            headerText.text = (item as SectionHeaderItem).title
        }
    }
}
