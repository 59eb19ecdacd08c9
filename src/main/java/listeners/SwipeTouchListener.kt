package listeners

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Watches the touches on a view for a horizontal swipe and tells onSwipeEnded when the finger
 * leaves after one. The touches still go on to the view (a pager keeps scrolling itself).
 */
open class SwipeTouchListener(context: Context) : View.OnTouchListener {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var swiping = false

    open fun onSwipeEnded() {}

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(event.x - startX) > touchSlop) swiping = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (swiping) {
                swiping = false
                onSwipeEnded()
            }
        }
        return false
    }
}
