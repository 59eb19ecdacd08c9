/*
 * Drives two key popups in Robolectric activities. Each test builds grid cells straight from the
 * popup's adapter and then touches or clicks a key cell. The function-key popup passes the touched
 * view to its touch listener. The key-list popup reports the tapped index to its listener and
 * hides itself.
 */
package app.keyboard.popup

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import keys.KeyTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyPopupsTest {

    @Test
    fun functionKeyPopupSendsTheTouchedKey() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val popup = AdditionalKeysPopup(activity)
        val touched = mutableListOf<KeyTag>()
        // The listener returns true to consume the touch.
        popup.setTouchListener { view, _ -> touched += view.tag as KeyTag; true }

        // The cell is built inside a detached FrameLayout, so no layout pass is needed.
        val cell = popup.gridView.adapter.getView(4, null, FrameLayout(activity))
        val key = cell.findViewById<TextView>(R.id.more_key)!!
        assertEquals(12, popup.gridView.adapter.count)
        key.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Position 4 carries KeyTag(4, "F5"), so positions are zero-based.
        assertEquals(listOf(KeyTag(4, "F5")), touched)
    }

    @Test
    fun keyListPopupHidesAndReportsTheTappedKey() {
        // The activity is only created, not fully set up.
        val activity = Robolectric.buildActivity(TerminalActivity::class.java).create().get()
        val anchor = FrameLayout(activity).also { activity.setContentView(it) }
        val popup = KeyListPopup(activity, arrayListOf("Ctrl+C", "Esc", "Home"))
        val picked = mutableListOf<Int>()
        popup.setListener { picked += it }
        popup.show(anchor)

        val cell = popup.gridView.adapter.getView(1, null, FrameLayout(activity))
        assertEquals("Esc", cell.findViewById<TextView>(R.id.more_key)!!.text.toString())
        cell.findViewById<TextView>(R.id.more_key)!!.performClick()
        // The listener gets the index 1, not the label "Esc", and the click also dismisses the
        // popup.
        assertEquals(listOf(1), picked)
        assertFalse(popup.isShowing)
    }
}
