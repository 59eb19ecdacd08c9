package terminal.tabs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The rows of a terminal tab's option menu; a tap on a row reports its position. */
class TabMenuAdapter(context: Context, items: List<String>, private val onItemClick: (Int) -> Unit) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = getItem(position)
        view.setOnClickListener { onItemClick(position) }
        return view
    }
}
