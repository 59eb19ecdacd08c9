/*
 * List adapter for picking a terminal colour scheme: it keeps only the TerminalColorScheme entries
 * of the given collection and draws each row as a plain text cell in that scheme's colours, with a
 * check mark before the selected scheme's name.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.terminal2.TerminalColorScheme

/**
 * The colour schemes to pick from: each cell shows the scheme's name in its own colours; the
 * selected one is marked.
 */
class ColorSchemeAdapter(private val context: Context, schemes: Collection<*>, private var selected: TerminalColorScheme) :
    BaseAdapter() {

    /**
     * Entries of any other type are dropped, so positions count only schemes: three schemes and
     * one string give a count of 3.
     */
    private val items: List<TerminalColorScheme> = schemes.filterIsInstance<TerminalColorScheme>()

    /**
     * Does not notify observers, so rows already drawn keep the old mark until they are drawn
     * again.
     */
    fun setSelectedScheme(scheme: TerminalColorScheme) {
        selected = scheme
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): TerminalColorScheme = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val scheme = items[position]
        view.text = if (scheme == selected) "✓ ${scheme.name}" else scheme.name
        // Background and foreground both come from index 0 of the scheme.
        view.setBackgroundColor(scheme.getBackgroundColor(0))
        view.setTextColor(scheme.getForegroundColor(0, false))
        return view
    }
}
