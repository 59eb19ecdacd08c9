/*
 * Checks end to end that a color scheme and font size saved under Settings, Terminal appearance,
 * are picked up by the host editor and by a terminal opened afterwards. An in-process SSH server
 * starts when the test instance is built and stops after the test. The test drives the real splash
 * and drawer activities under Robolectric, pumping the main looper with idle() after each UI step
 * so posted work runs before the next check. The terminal screen's intent is taken from the
 * application's started-activity queue, and the activity is then built by hand.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.HostDBModel
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.rows
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.UserAuthNoneFactory
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ShellFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings -> Terminal appearance reaches the terminals opened afterwards. */
@RunWith(RobolectricTestRunner::class)
class TerminalAppearanceTest {

    /**
     * Built as a property initializer, so each test instance gets its own server. Port 0 lets the
     * OS choose a free port, which server.port reports once start() has run, and the none-auth
     * factory accepts any user with no password.
     */
    private val server = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        port = 0
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        userAuthFactories = listOf(UserAuthNoneFactory.INSTANCE)
        shellFactory = ShellFactory { EchoShell() }
        start()
    }

    @After
    fun stopServer() {
        // Sessions live in the SessionManager singleton, not in the activities, so they are closed
        // here before the server goes down; otherwise they would outlast this test.
        SessionManager.getInstance().getTerminalSessionIds().forEach { SessionManager.getInstance().disconnectTerminalSession(it) }
        server.stop(true)
        // For half a second the main looper keeps being drained, so screen updates posted by the
        // closing sessions run here and not during the next test's set-up.
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * menu picks which NavigationView holds the item: the bottom one for Settings, the main one
     * for Hosts and Terminals. The drawer is opened and closed without animation so idle() has no
     * animation left to run.
     */
    private fun openPage(drawer: SshNavigationDrawerActivity, menu: Int, item: Int) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(menu)!!.menu.findItem(item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
    }

    @Test
    fun aSchemeAndSizePickedInSettingsReachANewTerminal() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The splash screen only starts the drawer activity, so its started intent is taken and
        // handed to Robolectric to build the real next screen.
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        openPage(drawer, R.id.nav_view_bottom, R.id.settings_nav_item)
        drawer.findViewById<View>(R.id.terminal_appearance)!!.performClick()
        idle()
        drawer.findViewById<Spinner>(R.id.choose_scheme_spinner)!!.setSelection(1)
        // Moving the seek bar to 16 must show 18 in the size field, so the shown size here is the
        // progress plus 2; this 18 is the size the terminal is checked against at the end.
        drawer.findViewById<SeekBar>(R.id.font_size_seek_bar)!!.progress = 16
        idle()
        assertEquals("18", drawer.findViewById<EditText>(R.id.choose_font_size)!!.text.toString())
        // Save is a menu action on the drawer activity, clicked through its shadow, and must run
        // before anything else is opened so the stored appearance is read back later.
        shadowOf(drawer).clickMenuItem(R.id.save)
        idle()

        // A host is added straight through the adapter so the Hosts list has a row to long-press
        // and edit.
        ServiceContainer.getInstance().hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        openPage(drawer, R.id.nav_view, R.id.hosts_nav_item)
        longPress(rows(drawer).single { it.first == "web" }.second)
        bottomBarAction(drawer, R.id.edit)
        val schemeRow = drawer.findViewById<ViewGroup>(R.id.color_scheme_editor_layout)!!
        // The scheme row holds more than one child, so every TextView child is searched for the
        // scheme's name.
        assertEquals("the host editor's default scheme", true,
            (0 until schemeRow.childCount).any { (schemeRow.getChildAt(it) as? TextView)?.text == "Dracula" })

        openPage(drawer, R.id.nav_view, R.id.terminals_nav_item)
        drawer.findViewById<View>(R.id.terminals_quick_connect)!!.performClick()
        idle()
        // The user name is arbitrary because the server accepts anyone; the port is the one the
        // server was given at start.
        drawer.findViewById<EditText>(R.id.quick_connect_edit_text)!!.setText("ssh jump@127.0.0.1 -p ${server.port}")
        drawer.findViewById<View>(R.id.buttonConnect)!!.performClick()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        val end = System.currentTimeMillis() + 20_000
        while (intent == null && System.currentTimeMillis() < end) {
            idle()
            // nextStartedActivity removes each intent it returns and gives null once the queue is
            // empty, which ends the sequence, so intents for other activities are dropped on the
            // way. The loop polls for up to 20 seconds because the connection is made off the main
            // thread.
            intent = generateSequence { application.nextStartedActivity }.firstOrNull { it.component?.className == TerminalActivity::class.java.name }
            Thread.sleep(20)
        }
        val terminal = Robolectric.buildActivity(TerminalActivity::class.java, intent).setup().get()
        idle()
        val view = terminal.findViewById<TerminalView>(R.id.terminal_view)!!
        // The background must be a plain ColorDrawable holding the color expected for the scheme
        // at position 1, or the cast fails.
        assertEquals(Color.parseColor("#282a36"), (view.background as ColorDrawable).color)
        // Font sizes are in sp, so 18 is converted to pixels with scaledDensity (18 px at a
        // density of 1.0), with a small tolerance for float rounding.
        assertEquals(18f * view.resources.displayMetrics.scaledDensity, view.textSize, 0.01f)
    }
}
