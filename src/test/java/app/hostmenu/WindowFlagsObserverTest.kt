/*
 * Checks the window observer from createWindowObserver. With the screenshot_protection preference
 * on, a fragment using it sets FLAG_SECURE on its activity's window while attached and clears it
 * when removed. With the preference off, the flag is never set.
 */
package app.hostmenu

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.server.auditor.ssh.client.app.TermiusStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowFlagsObserverTest {

    class SecureScreen : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The observer is created before super.onCreate runs.
            FragmentWindowObserverKt.createWindowObserver(this)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * Returns the FLAG_SECURE bit while the fragment is attached and again after it is removed.
     * Each value is either the flag itself or 0.
     */
    private fun secureFlagWhileShown(protection: Boolean): Pair<Int, Int> {
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putBoolean("screenshot_protection", protection).commit()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val screen = SecureScreen()
        // Added by tag with no container, so the fragment has no view.
        activity.supportFragmentManager.beginTransaction().add(screen, "secure").commitNow()
        val shown = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE
        activity.supportFragmentManager.beginTransaction().remove(screen).commitNow()
        val removed = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE
        return shown to removed
    }

    @Test
    fun screenshotsAreBlockedWhileTheScreenIsShownWhenProtectionIsOn() {
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE to 0, secureFlagWhileShown(true))
    }

    @Test
    fun screenshotsStayAllowedWhenProtectionIsOff() {
        assertEquals(0 to 0, secureFlagWhileShown(false))
    }
}
