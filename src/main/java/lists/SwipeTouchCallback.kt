/*
 * ItemTouchHelper moves the rows. This callback only records the swiping row and its offset in
 * onChildDraw, so that draw can paint behind the row. Drag is off because no drag directions are
 * given, so onMove never reorders anything.
 */
package lists

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipes list rows sideways and hands the finished swipe to [actions]: left runs the primary
 * action, right the secondary one, after which the row slides back. [draw] paints the strip that a
 * swiping row uncovers.
 */
class SwipeTouchCallback(private val actions: SwipeActions) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val paint = Paint()
    private var swipingView: View? = null
    private var swipeOffset = 0f
    /**
     * Kept from onChildDraw because onSwiped is not given the RecyclerView. It stays null until a
     * row has been drawn.
     */
    private var recyclerView: RecyclerView? = null

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // NO_POSITION means the row is no longer bound to an adapter position, so no action runs.
        val position = viewHolder.bindingAdapterPosition
        // Cleared before the position check, so draw stops painting even when the position is
        // gone.
        swipingView = null
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (direction == ItemTouchHelper.LEFT) {
            actions.onPrimaryAction(position)
        } else {
            actions.onSecondaryAction(position)
            // Rebinding the row after the secondary action puts it back in place. A left swipe
            // gets no such call.
            recyclerView?.adapter?.notifyItemChanged(position)
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        this.recyclerView = recyclerView
        swipingView = if (dX != 0f) viewHolder.itemView else null
        swipeOffset = dX
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    fun draw(canvas: Canvas) {
        val view = swipingView ?: return
        paint.color = if (swipeOffset < 0) PRIMARY_COLOR else SECONDARY_COLOR
        if (swipeOffset < 0) {
            // The strip runs from the row's moved right edge to its resting one. With right 1080
            // and offset -200, it covers x 880 to 1080.
            canvas.drawRect(view.right + swipeOffset, view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat(), paint)
        } else {
            canvas.drawRect(view.left.toFloat(), view.top.toFloat(), view.left + swipeOffset, view.bottom.toFloat(), paint)
        }
    }

    private companion object {
        val PRIMARY_COLOR = Color.rgb(0xE5, 0x53, 0x4B)
        val SECONDARY_COLOR = Color.rgb(0x2D, 0x7F, 0xF9)
    }
}
