/*
 * Drives the terminal screens end to end under Robolectric against a local SSH server started
 * before each test and stopped after it. Each test goes from the splash screen to the drawer, the
 * Terminals page and Quick Connect, then builds the TerminalActivity whose intent the connection
 * puts in the started-activity queue. idleUntil pumps the main looper in 20 ms steps until a
 * condition holds, so background connection work and shell output get through, and fails the test
 * after 20 seconds. The checks cover typed input reaching the shell, the live session list, the
 * keyboard cover's keys and shortcut groups saved from the shortcut editor.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer

@RunWith(RobolectricTestRunner::class)
class TerminalScreenTest {

    /**
     * lateinit because a fresh server is started in startServer before every test and stopped in
     * stopServer.
     */
    private lateinit var server: SshServer

    /** An SSH server on a free loopback port that lets anyone in with no password and echoes lines. */
    @Before
    fun startServer() {
        server = SshServer.setUpDefaultServer().apply {
            host = "127.0.0.1"
            port = 0
            keyPairProvider = SimpleGeneratorHostKeyProvider()
            userAuthFactories = listOf(UserAuthNoneFactory.INSTANCE)
            shellFactory = ShellFactory { EchoShell() }
            start()
        }
    }

    @After
    fun stopServer() {
        // Closing every session in the SessionManager singleton keeps one test's sessions from
        // showing up in the next test's Terminals list.
        SessionManager.getInstance().getTerminalSessionIds().forEach { SessionManager.getInstance().disconnectTerminalSession(it) }
        server.stop(true)
        // The closing sessions post their last screen updates: let them run in this test, not the next one's set-up.
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The condition is checked once more after the loop, so a timeout becomes an assertion failure
     * rather than a silent return.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * The splash screen only forwards to the drawer, so its started intent is used to build the
     * real drawer activity, and the looper is drained after each build.
     */
    private fun launchMainScreen(): SshNavigationDrawerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Selects the Terminals item as a menu tap would, with drawer animations off so idle() leaves
     * nothing pending.
     */
    private fun openTerminalsPage(drawer: SshNavigationDrawerActivity) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.terminals_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Connecting happens off the main thread, so the queue of started activities is polled until a
     * TerminalActivity intent appears.
     */
    private fun nextTerminalScreen(): TerminalActivity {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        idleUntil {
            // Once found, the intent is kept by the elvis operator. nextStartedActivity removes
            // each intent it returns and null ends the sequence, so intents for other activities
            // are used up and dropped.
            intent = intent ?: generateSequence { application.nextStartedActivity }
                .firstOrNull { it.component?.className == TerminalActivity::class.java.name }
            intent != null
        }
        return Robolectric.buildActivity(TerminalActivity::class.java, intent).setup().get()
    }

    /** Quick Connect from the Terminals page opens the terminal; typed lines go to the shell and its answer shows. */
    @Test
    fun quickConnectOpensTheTerminalWhichSendsTypedTextAndShowsTheOutput() {
        val drawer = launchMainScreen()
        openTerminalsPage(drawer)
        drawer.findViewById<android.view.View>(R.id.terminals_quick_connect)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The server lets any user in, so the user name only has to parse; the port is read from
        // the running server.
        drawer.findViewById<EditText>(R.id.quick_connect_edit_text)!!.setText("ssh jump@127.0.0.1 -p ${server.port}")
        drawer.findViewById<android.view.View>(R.id.buttonConnect)!!.performClick()

        val terminal = nextTerminalScreen()
        val view = terminal.findViewById<TerminalView>(R.id.terminal_view)!!
        // Input is sent only after the shell's greeting has appeared, so the session is known to
        // be open.
        idleUntil { view.text.toString().contains("welcome xterm") }
        // Text goes in through the view's input connection as a keyboard would send it, and the
        // Enter key then sends the line; the echo comes back with a CR LF ending.
        view.onCreateInputConnection(EditorInfo())!!.commitText("echo hi", 1)
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idleUntil { view.text.toString().contains("echo: echo hi\r\n") }
    }

    /** The Terminals page lists the live session; a tap on it opens its terminal. */
    @Test
    fun terminalsPageListsTheLiveSessionAndATapOpensIt() {
        val drawer = launchMainScreen()
        openTerminalsPage(drawer)
        drawer.findViewById<android.view.View>(R.id.terminals_quick_connect)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        drawer.findViewById<EditText>(R.id.quick_connect_edit_text)!!.setText("ssh jump@127.0.0.1 -p ${server.port}")
        drawer.findViewById<android.view.View>(R.id.buttonConnect)!!.performClick()
        // -1 is the default when the extra is missing, so a real id shows the intent carried one.
        val sessionId = nextTerminalScreen().intent.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1)

        openTerminalsPage(drawer)
        val list = drawer.findViewById<ListView>(R.id.terminals_list)!!
        // The list fills asynchronously, hence the wait for exactly the one session, whose label
        // is the host address.
        idleUntil { list.adapter.count == 1 }
        assertEquals("127.0.0.1", list.adapter.getItem(0))
        shadowOf(list).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(drawer).nextStartedActivity
        assertEquals(TerminalActivity::class.java.name, opened.component!!.className)
        // The tap must reopen the same session rather than start a new one, so the id in the new
        // intent is compared with the first.
        assertEquals(sessionId, opened.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1))
    }

    /**
     * Runs the same Quick Connect steps as the tests above, for the tests that only need a
     * connected terminal.
     */
    private fun quickConnectTerminal(): TerminalActivity {
        val drawer = launchMainScreen()
        openTerminalsPage(drawer)
        drawer.findViewById<View>(R.id.terminals_quick_connect)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        drawer.findViewById<EditText>(R.id.quick_connect_edit_text)!!.setText("ssh jump@127.0.0.1 -p ${server.port}")
        drawer.findViewById<View>(R.id.buttonConnect)!!.performClick()
        return nextTerminalScreen()
    }

    private fun openKeyboardCover(terminal: TerminalActivity): GridView {
        terminal.findViewById<View>(R.id.keyboard_cover_key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cover shows in a popup window, so its grid is taken from the latest popup; the cast
        // fails if that popup holds anything else.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as GridView
    }

    /** A key tapped on the keyboard cover goes to the session: Enter sends the typed line. */
    @Test
    fun keyboardCoverKeySendsItsKeyToTheSession() {
        val terminal = quickConnectTerminal()
        val view = terminal.findViewById<TerminalView>(R.id.terminal_view)!!
        idleUntil { view.text.toString().contains("welcome xterm") }
        // The text is committed without Enter, so nothing reaches the shell until the cover's
        // Enter key is tapped.
        view.onCreateInputConnection(EditorInfo())!!.commitText("echo hi", 1)
        val grid = openKeyboardCover(terminal)
        // Throws NoSuchElementException if no cover item equals the string "Enter".
        val enter = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == "Enter" }
        // The row is built straight from the adapter with no view to reuse, and its more_key child
        // is clicked, so the grid itself is never laid out.
        grid.adapter.getView(enter, null, grid).findViewById<View>(R.id.more_key)!!.performClick()
        idleUntil { view.text.toString().contains("echo: echo hi\r\n") }
    }

    /** Four keys picked in the shortcut editor are stored as one group, which leads the keyboard cover. */
    @Test
    fun composedShortcutGroupIsStoredAndShownOnTheKeyboardCover() {
        val terminal = quickConnectTerminal()
        terminal.findViewById<View>(R.id.create_shortcut_key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The shortcut editor is found by the tag it is shown under; the cast fails if it is not a
        // DialogFragment.
        val dialog = terminal.supportFragmentManager.findFragmentByTag("create_shortcuts") as DialogFragment
        val recycler = dialog.requireView().findViewById<RecyclerView>(R.id.keys_recycler_view)!!
        // Robolectric does not lay out views by itself, so the list is measured and laid out at a
        // fixed 800 by 1200 pixels to create its rows. A second pass picks up rows bound while the
        // looper idled after the first.
        repeat(2) {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 800, 1200)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only TextView children are key buttons here, and each picked key must be among the
        // laid-out rows or first throws.
        val keys = (0 until recycler.childCount).map { recycler.getChildAt(it) }.filterIsInstance<TextView>()
        val picked = listOf("Ctrl+C", "Tab", "Up", "Esc")
        picked.forEach { key -> keys.first { it.text.toString() == key }.performClick() }
        dialog.requireView().findViewById<View>(R.id.save_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one group must be stored, holding the four keys in the order they were tapped.
        assertEquals(listOf(picked), ServiceContainer.getInstance().shortcutsTrainDBAdapter.groups.map { it.commands.toList() })
        assertTrue(terminal.supportFragmentManager.findFragmentByTag("create_shortcuts") == null)
        val grid = openKeyboardCover(terminal)
        // The group leads the cover, so its keys fill the first four grid positions in the same
        // order.
        assertEquals(picked, (0 until 4).map { grid.adapter.getItem(it) })
    }
}
