/*
 * Supplies the grid of keys that shortcuts are picked from, with divider rows between key groups.
 * populateItems fills the list from the AdditionalKeyArrays groups with a divider_shortcut marker
 * between each, adding a QA debug group only when AppStorage reports it enabled, and must run
 * before the list is shown. getItemViewType maps markers to -1 and keys to 1, onCreateViewHolder
 * builds a KeyTextView or a divider for each type, and onBindViewHolder binds key text and
 * forwards taps to the callback given at construction.
 */
package app.shortcuts

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.recyclerview.widget.RecyclerView

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyArrays
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardViewUtils

class KeysRecyclerAdapter(private val onItemClick: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Command strings and divider_shortcut markers in display order; rebuilt by populateItems.
     */
    private val items = ArrayList<String>()

    private fun invokeItemClick(s: String) {
        onItemClick.invoke(s)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val context = parent.context

        // A key row is a KeyTextView as wide as the parent (-1) and key_text_view_height tall,
        // with one centred line of 13sp text. Any other type gets the inflated divider layout at
        // divider_view_height.
        if (viewType == 1) {
            val keyTextView = KeyTextView(parent.context)
            view = keyTextView
            val height = context.resources.getDimension(R.dimen.key_text_view_height).toInt()
            view.setLayoutParams(AbsListView.LayoutParams(-1, height))
            keyTextView.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
            view.setPadding(0, 0, 0, 0)
            keyTextView.setMaxLines(1)
            keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            keyTextView.setState(KeyTextView.State.Initial)
        } else {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.divider, parent, false
            )
            view.setLayoutParams(
                ViewGroup.LayoutParams(
                    -1,
                    context.resources.getDimensionPixelOffset(R.dimen.divider_view_height)
                )
            )
        }

        return KeyViewHolder(view)
    }

    private fun dispatchItemClick(s: String, view: View?) {
        invokeItemClick(s)
    }

    fun populateItems() {
        // Clearing first makes repeated calls, as from the dialog's onResume, rebuild the list
        // instead of growing it.
        items.clear()
        items.addAll(AdditionalKeyArrays.ARRAY_ADDITIONAL_CONTROL)
        items.add("divider_shortcut")
        items.addAll(AdditionalKeyArrays.ARRAY_ADDITIONAL_DIFFERENT_STATE)
        items.add("divider_shortcut")
        items.addAll(AdditionalKeyArrays.ARRAY_ARROWS_KEYS)
        items.add("divider_shortcut")
        items.addAll(AdditionalKeyArrays.ARRAY_FN_KEYS)
        items.add("divider_shortcut")
        items.addAll(AdditionalKeyArrays.ARRAY_TERMINAL_INPUT_KEY)
        items.add("divider_shortcut")
        items.addAll(AdditionalKeyArrays.ARRAY_ADDITIONAL_RELATED_KEYS)
        items.add("divider_shortcut")
        items.addAll(AdditionalKeyArrays.ARRAY_POPUP_KEYS)
        if (AppStorage.getInstance().isQaDebugEnabled()) {
            items.add("divider_shortcut")
            items.addAll(AdditionalKeyArrays.ARRAY_QA_DEBUG_CONTROL)
        }
        // Drop adjacent duplicates, such as two dividers in a row
        val size = items.size
        // Walking from the end means a removal never shifts an index still to be checked; [a, d,
        // d, b] compares b with d, then d with d and drops one, then d with a, leaving [a, d, b].
        for (i1 in size - 1 downTo 1) {
            if (items[i1] == items[i1 - 1]) {
                items.removeAt(i1)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * -1 marks divider rows and 1 marks key rows; onCreateViewHolder and onBindViewHolder branch
     * on these values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.get(position) == "divider_shortcut") {
            -1
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider rows need no binding.
        if (getItemViewType(position) == 1) {
            val keyTextView = holder.itemView as KeyTextView
            val command = items.get(position)
            // Holders are recycled across positions, so the view is reset before the new command
            // is bound.
            KeyboardViewUtils.resetKeyView(keyTextView)
            KeyboardViewUtils.bindKey(
                "Non Terminal Light",
                keyTextView,
                command,
                position
            )
            // The listener captures this row's command and replaces any listener left on a
            // recycled view.
            keyTextView.setOnClickListener { v -> dispatchItemClick(command, v) }
        }
    }

    companion object
}
