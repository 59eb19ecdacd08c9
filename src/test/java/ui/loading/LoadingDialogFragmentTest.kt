/*
 * Shows the loading overlay in a Robolectric activity with the cancelable flag, a target address
 * and connection id 7, and checks the shown text. A tap and a disconnect for connection 7 must
 * each call the cancel listener, while a disconnect for another id must not. Any connect event
 * must remove the overlay. Session events are posted through the shared state holder singleton.
 */
package ui.loading

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.hostmenu.SharedStateHolder
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import r7.SessionType
import sessionevents.SessionConnectedEvent
import sessionevents.SessionDisconnectedEvent

@RunWith(RobolectricTestRunner::class)
class LoadingDialogFragmentTest {

    @Test
    fun cancelableOverlayShowsTheAddressCancelsOnTapOrDropAndClosesOnConnect() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.host_picker_container })
        val overlay = LoadingDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean("Cancelable", true)
                putString("Uri", "sftp://root@example.org")
                putLong("ConnectionId", 7L)
            }
        }
        var cancels = 0
        overlay.setCancelListener { cancels++ }
        overlay.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        val text = overlay.requireView().findViewById<TextView>(R.id.textViewCancel)!!
        assertEquals("Connecting to sftp://root@example.org… Tap to cancel", text.text.toString())
        overlay.requireView().performClick()
        // The disconnect for connection 8 does not match, the one for 7 does, so together with the
        // tap cancels reaches 2.
        SharedStateHolder.getInstance().post(SessionDisconnectedEvent(SessionType.FileSystem, 8L))
        SharedStateHolder.getInstance().post(SessionDisconnectedEvent(SessionType.FileSystem, 7L))
        assertEquals(2, cancels)

        assertTrue(overlay.isAdded)
        // This connect event has another session type and id 1, yet the overlay still closes, so
        // closing on connect does not check the connection id.
        SharedStateHolder.getInstance().post(SessionConnectedEvent(SessionType.Terminal, null, null, 1L))
        // The looper is not idled after the post, so the overlay has to be removed while the post
        // itself runs.
        assertFalse(overlay.isAdded)
    }
}
