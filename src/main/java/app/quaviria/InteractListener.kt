package app.quaviria

import android.graphics.Point

/**
 * What a list screen does when a row is tapped, long-pressed or touched at a point. The listener
 * passed along lets the screen flip the row's check mark when the row becomes (un)selected.
 */
interface InteractListener {

    fun onItemClick(position: Int, listener: CheckedChangeListener?)

    fun onItemLongClick(position: Int, listener: CheckedChangeListener?): Boolean

    /** A long press at a point of the row; with no point it is a plain long click. */
    fun onItemTouch(position: Int, point: Point?, listener: CheckedChangeListener?): Boolean =
        onItemLongClick(position, listener)
}
