package hostitems

import android.graphics.Point
import app.quaviria.CheckedChangeListener

/** Clicks on the rows of a host and group list, by the row's position. */
interface HostSelectListener {
    fun onItemClick(itemId: Int, action: CheckedChangeListener)

    fun onItemLongClick(itemId: Int, action: CheckedChangeListener): Boolean

    fun onItemLongClickAt(itemId: Int, point: Point, action: CheckedChangeListener): Boolean
}
