/*
 * Binds TagDBModel rows and keeps each tag's selection on the model object itself. This way the
 * activated state and the list from getItems agree after every tap.
 */
package lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.TagDBModel
import listeners.OnChangeTagsListener

/** The tags list: a tap picks or unpicks a tag and tells the listener. */
class TagsAdapter(
    private var items: MutableList<TagDBModel>,
    private val listener: OnChangeTagsListener?,
) : RecyclerView.Adapter<TagsAdapter.TagHolder>() {

    /**
     * Returns the live list, not a copy. Edits to it change what the adapter shows after a notify.
     */
    fun getItems(): MutableList<TagDBModel> = items

    fun setItems(tags: List<TagDBModel>) {
        // Copies the tags into a new list. No change notification is sent here.
        items = tags.toMutableList()
    }

    fun getItem(position: Int): TagDBModel = items[position]

    /** The position of the tag with the same local id, or -1. */
    fun getPosition(tag: TagDBModel): Int = items.indexOfFirst { it.idInDatabase == tag.idInDatabase }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder =
        TagHolder(LayoutInflater.from(parent.context).inflate(R.layout.tag_item, parent, false))

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        val tag = items[position]
        holder.title.text = tag.title
        holder.itemView.isActivated = tag.isSelected
        holder.itemView.setOnClickListener {
            tag.isSelected = !tag.isSelected
            // Uses the holder's current position, because the position captured at bind can be
            // stale after inserts or removals.
            notifyItemChanged(holder.bindingAdapterPosition)
            listener?.onTagSelectionChanged(tag, tag.isSelected)
        }
    }

    class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertion makes a layout without a title view fail when the holder is
         * created, not later at bind.
         */
        val title: TextView = itemView.findViewById<TextView>(R.id.title)!!
    }
}
