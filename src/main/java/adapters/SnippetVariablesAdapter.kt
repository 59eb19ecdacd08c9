package adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The variables bar of the script editor: one chip per variable of the script; a tap hands the
 * variable's name to [onVariableClick], which inserts it again at the cursor.
 */
class SnippetVariablesAdapter(
    private val onVariableClick: (String) -> Unit,
) : RecyclerView.Adapter<SnippetVariablesAdapter.VariableViewHolder>() {

    private val variables = ArrayList<String>()

    class VariableViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /** Shows each name once, in the order of its first appearance. */
    fun setVariables(variableNames: List<String>) {
        variables.clear()
        variables.addAll(variableNames.distinct())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VariableViewHolder {
        val textView = TextView(parent.context)
        val padding = (8 * parent.resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        return VariableViewHolder(textView)
    }

    override fun onBindViewHolder(holder: VariableViewHolder, position: Int) {
        val name = variables[position]
        holder.textView.text = name
        holder.textView.setOnClickListener { onVariableClick(name) }
    }

    override fun getItemCount(): Int = variables.size
}
