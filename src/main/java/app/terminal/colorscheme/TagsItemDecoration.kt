/*
 * Draws the swipe callback's visuals beneath the tag list rows by forwarding each decoration draw
 * pass to SwipeTouchCallback.
 */
package app.terminal.colorscheme

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import lists.SwipeTouchCallback

internal class TagsItemDecoration(private val swipeTouchCallback: SwipeTouchCallback) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        swipeTouchCallback.draw(canvas)
    }
}
