/*
 * Covers two pages of SshNavigationDrawerActivity: serial connection from Terminals, and the
 * feedback board. The serial test first connects with no USB device and expects a toast. It then
 * registers a UsbDevice built by reflection with the shadow UsbManager and connects again,
 * checking that a terminal session is added, that baud rate and parity are saved, and that the
 * session count returns once the connection queue empties. The feedback test checks only the URL
 * the WebView last loaded.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue
import com.valmenex.termius.libtermius.wrappers.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SerialAndFeedbackTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launchMainScreen(): SshNavigationDrawerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        return Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            .also { idle() }
    }

    private fun openPage(drawer: SshNavigationDrawerActivity, itemId: Int) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        // An item may be in the main or the bottom menu; firstNotNullOf takes the first menu that
        // has itemId and throws if neither has it.
        val menus = listOf(R.id.nav_view, R.id.nav_view_bottom).map { drawer.findViewById<NavigationView>(it)!!.menu }
        drawer.onNavigationItemSelected(menus.firstNotNullOf { it.findItem(itemId) })
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
    }

    /** A USB device as the system lists it (its constructor is hidden): every other field left empty. */
    private fun usbDevice(): UsbDevice {
        // The constructor with the most parameters is chosen and each argument filled by type. For
        // example, a (String, int, boolean, interface) constructor gets the device path, 0, false
        // and a proxy whose every method returns null; a boxed Integer gets null, since only the
        // primitive int matches.
        val constructor = UsbDevice::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        constructor.isAccessible = true
        val args = constructor.parameterTypes.map {
            when {
                it == String::class.java -> "/dev/bus/usb/001/002"
                it == Int::class.javaPrimitiveType -> 0
                it == Boolean::class.javaPrimitiveType -> false
                it.isArray -> java.lang.reflect.Array.newInstance(it.componentType, 0)
                it.isInterface -> java.lang.reflect.Proxy.newProxyInstance(it.classLoader, arrayOf(it)) { _, _, _ -> null }
                else -> null
            }
        }
        return constructor.newInstance(*args.toTypedArray()) as UsbDevice
    }

    /** Serial from the Terminals page: the chosen line settings are kept as the last used and a serial session starts. */
    @Test
    fun serialConnectStoresTheLineSettingsAndStartsASessionOnTheAttachedDevice() {
        val drawer = launchMainScreen()
        openPage(drawer, R.id.terminals_nav_item)
        drawer.findViewById<View>(R.id.terminals_serial_connect)!!.performClick()
        idle()
        drawer.findViewById<EditText>(R.id.serial_baud_rate)!!.setText("115200")
        // Spinner position 2 is saved as 2 below, so the stored parity is the selected index.
        drawer.findViewById<Spinner>(R.id.serial_parity)!!.setSelection(2)

        drawer.findViewById<View>(R.id.serial_connect_button)!!.performClick()
        idle()
        // No device has been registered yet, so the connect tap shows this toast.
        assertEquals("No USB serial device attached", ShadowToast.getTextOfLatestToast())

        val usbManager = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        // The true argument gives the app permission for the device in the shadow UsbManager.
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(), true)
        val before = SessionManager.getInstance().getTerminalSessionIds().size
        drawer.findViewById<View>(R.id.serial_connect_button)!!.performClick()
        // Counted right after the click and before idle, so the new session is seen before its
        // failure removes it.
        assertEquals(before + 1, SessionManager.getInstance().getTerminalSessionIds().size)
        idle()
        val settings = TermiusStorage.getInstance().keyValueRepository
        assertEquals(115200, settings.getInt("serial_last_used_baud_rate", 0))
        assertEquals(2, settings.getInt("serial_last_used_parity", 0))
        // The test device has no interface to open, so the session fails and the connection queue
        // moves on.
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s of real time, idling between 20 ms sleeps, until the queue holds no
        // terminal session.
        while (NewConnectionFlowQueue.INSTANCE.terminalSessionQueueSize() > 0 && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertEquals(0, NewConnectionFlowQueue.INSTANCE.terminalSessionQueueSize())
        // The failed session has been dropped, so the count is back to where it started.
        assertEquals(before, SessionManager.getInstance().getTerminalSessionIds().size)
    }

    /** Feedback in the drawer shows the feedback board page. */
    @Test
    fun feedbackPageLoadsTheFeedbackBoard() {
        val drawer = launchMainScreen()
        openPage(drawer, R.id.feedback_nav_item)
        val webView = drawer.findViewById<WebView>(R.id.feedback_web_view)!!
        // Compared with the string resource, not a literal URL, so the check follows the resource
        // value.
        assertEquals(drawer.getString(R.string.feedback_board_url), shadowOf(webView).lastLoadedUrl)
    }
}
