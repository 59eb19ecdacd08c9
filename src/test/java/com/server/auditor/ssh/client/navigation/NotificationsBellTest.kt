/*
 * Checks the drawer bell for an account that is signed out at launch and signs in while
 * SshNavigationDrawerActivity is open, using a local SyncServer that holds notifications and an
 * attachment. After the splash-to-main-screen launch, one test signs in through the server helper
 * and the other through the welcome screen; both then open the bell with openNotifications and
 * check the one listed notification's link. Unlike the sync tests, await here only idles the
 * looper and never moves its clock.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.widget.PremiumMenuHeader
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.LoginSettings
import settings.SyncApiSettings
import signin.signInOnServer
import signin.signInThroughWelcome
import syncserver.SyncServer

/** The drawer's bell for an account that signs in while the main screen is open. */
@RunWith(RobolectricTestRunner::class)
class NotificationsBellTest {

    private val email = "ada@example.com"
    /**
     * No API key is written to storage here, so the app starts signed out; each test registers the
     * account and sets the addresses it needs.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only tasks already due run during the wait; a task posted with a delay would not run,
     * because the looper clock stays put.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(root.takeIf { type.isInstance(it) }?.let(type::cast)) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    /** The launcher's start: the splash, then the main screen. */
    private fun launch(): SshNavigationDrawerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        return Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get().also { idle() }
    }

    /** Opens the drawer, waits for the signed-in account's bell (a free account's header), taps it and returns its one listed notification's list. */
    private fun SshNavigationDrawerActivity.openNotifications(): RecyclerView {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        val navView = findViewById<NavigationView>(R.id.nav_view)!!
        // Only PremiumMenuHeader views are searched, and isShown requires the image and all its
        // ancestors to be visible.
        val bell = { (0 until navView.headerCount).flatMap { views(navView.getHeaderView(it), PremiumMenuHeader::class.java) }
            .flatMap { views(it, ImageView::class.java) }.firstOrNull { it.hasOnClickListeners() && it.isShown } }
        await("the bell is shown") { bell() != null }
        bell()!!.performClick()
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        val list = findViewById<RecyclerView>(R.id.notifications_list)!!
        // Expects exactly one item; in the second test the server holds two notifications, so the
        // one without a link must not be listed.
        await("one notification is listed") { list.adapter!!.itemCount == 1 }
        // Item views exist only after measure and layout, so the list gets both before its rows
        // are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun afterASignInTheBellListsTheServersNotificationAndItsLinkOpensTheAttachment() {
        server.register(email, "correct horse")
        // Attachment 7 holds three bytes; the notification's last argument points its link at that
        // attachment.
        server.addAttachment(7, byteArrayOf(1, 2, 3))
        server.addNotification(email, "Key exchange", "A weak key exchange was used.", "termius-message://kex", "Open the report", 7)
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        val drawer = launch()
        // signInOnServer returns a list that must hold only onLoginSuccess.
        assertEquals(listOf("onLoginSuccess"), signInOnServer(server, email, "correct horse"))

        val list = drawer.openNotifications()
        val link = views(list, TextView::class.java).single { it.id == R.id.description }
        assertEquals("Open the report", link.text.toString())
        link.performClick()
        // The link starts a chooser; the ACTION_VIEW intent is its EXTRA_INTENT, and its data URI
        // must open through the content resolver to the bytes 1, 2, 3.
        val chooser = shadowOf(drawer).nextStartedActivity
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        val attachment: Uri = view.data!!
        assertArrayEquals(byteArrayOf(1, 2, 3), drawer.contentResolver.openInputStream(attachment)!!.readBytes())
    }

    @Test
    fun aNotificationWithoutALinkLeavesTheOtherListed() {
        server.register(email, "correct horse")
        server.addAttachment(7, byteArrayOf(1, 2, 3))
        server.addNotification(email, "Welcome", "Nothing to open.", null, null, null)
        server.addNotification(email, "Key exchange", "A weak key exchange was used.", "termius-message://kex", "Open the report", 7)
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        // Only this test sets the login address, for the sign-in that goes through the welcome
        // screen.
        LoginSettings(TermiusStorage.getInstance()).address = server.loginAddress()
        val drawer = launch()
        signInThroughWelcome(drawer, email, "correct horse")

        val list = drawer.openNotifications()
        assertEquals("Open the report", views(list, TextView::class.java).single { it.id == R.id.description }.text.toString())
    }
}
