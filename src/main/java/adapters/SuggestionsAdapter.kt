/*
 * RecyclerView adapter for found network services: each row uses the platform's two-line list
 * layout, showing the suggestion's title above its service type, and a tap passes that suggestion
 * to the click callback.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import suggestions.NsdSuggestion

/** The rows of found services: the service's name and its type; a tap picks the service. */
class SuggestionsAdapter(
    private val items: MutableList<NsdSuggestion>,
    private val onClick: (NsdSuggestion) -> Unit,
) : RecyclerView.Adapter<SuggestionsAdapter.SuggestionHolder>() {

    /**
     * Replaces the contents of the list passed to the constructor in place, so the caller's list
     * changes too, then redraws every row.
     */
    fun setItems(suggestions: List<NsdSuggestion>) {
        items.clear()
        items.addAll(suggestions)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionHolder =
        SuggestionHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        )

    override fun onBindViewHolder(holder: SuggestionHolder, position: Int) {
        val suggestion = items[position]
        holder.title.text = suggestion.title
        holder.subtitle.text = suggestion.info.serviceType
        // The listener captures this row's suggestion, so a recycled holder gets a new listener on
        // each bind.
        holder.itemView.setOnClickListener { onClick(suggestion) }
    }

    class SuggestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The two-line layout supplies text1 and text2; the non-null assertion fails at once if
         * the inflated view lacks them.
         */
        val title: TextView = itemView.findViewById<TextView>(android.R.id.text1)!!
        val subtitle: TextView = itemView.findViewById<TextView>(android.R.id.text2)!!
    }
}
