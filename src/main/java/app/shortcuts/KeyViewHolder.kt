package app.shortcuts

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the shortcut editor's key list: a key or a divider. */
class KeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
