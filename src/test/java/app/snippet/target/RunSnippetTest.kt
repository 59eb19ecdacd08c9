/*
 * End-to-end tests that start a loopback SSH server with an echoing shell and store a host
 * pointing at it. They then walk from the launcher through the navigation drawer to the snippets
 * page, start Run from a long-press action mode, pick the host on the run page and wait until a
 * terminal session's screen shows the echoed snippet. setUp stores the account and host records
 * before any activity is built. tearDown disconnects every session and waits for the session list
 * to empty before stopping the server. The variable test also fills a form in a separate activity
 * and hands its result back to the drawer by hand.
 */
package app.snippet.target

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.shell.ShellFactory
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RunSnippetTest {

    /**
     * Shared container whose adapters the tests write records through.
     */
    private val c = ServiceContainer.getInstance()
    private lateinit var server: SshServer

    /** Runs the main looper until the condition holds, for up to 15 s. */
    private fun idleUntil(condition: () -> Boolean) {
        // Each pass runs queued main-looper tasks and then sleeps 20 ms, giving background session
        // threads time to progress. The final assert fails the test once the deadline passes
        // without the condition holding.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Flattens a view tree depth-first, parent before children. Used to find action buttons
     * anywhere under the window's decor view.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Before
    fun setUp() {
        // Each session gets an EchoShell, and the expected output strings in the tests are built
        // from what it echoes.
        server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        // Snippets are a Pro page: the test signs in a Pro account itself.
        TermiusStorage.getInstance().setApiKey(ApiKey("ann", "token", null, null))
        // commit() writes synchronously, so the account type is stored before any activity is
        // built.
        TermiusStorage.getInstance().sharedPreferences().edit().putString("key_account_user_type", "Premium").commit()
        val identity = IdentityDBModel("jump", "jump", "secret", null, false).also { c.identityDbAdapter.add(it) }
        val config = SshRemoteConfigDBModel().apply { port = server.port }.also { c.sshConfigDbAdapter.add(it) }
        c.sshConfigIdentityDbAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, identity.idInDatabase))
        c.hostsDbAdapter.add(HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = config.idInDatabase })
    }

    @After
    fun tearDown() {
        val manager = SessionManager.getInstance()
        // The id list is copied first, since disconnecting may change the live list while it is
        // being walked.
        manager.terminalSessionIds.toList().forEach { manager.getTerminalSession(it)?.disconnect() }
        idleUntil { manager.terminalSessionIds.isEmpty() }
        // stop(true) stops the server immediately rather than waiting for it to wind down.
        server.stop(true)
    }

    /** From the launcher to the snippets page; a long press on the snippet and Run. */
    private fun runFromSnippetsPage(): SshNavigationDrawerActivity {
        // The splash screen is started the way a launcher would start it. The drawer activity is
        // then built from the intent the splash screen started.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer is opened and closed without animation around the menu selection, so no
        // animation has to run out before the snippets page is used.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.snippets_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        // Long-pressing the first snippet row starts an action mode. Its Run button is found by
        // text among all ActionMenuItemViews in the window, and single() fails the test unless
        // exactly one matches.
        drawer.findViewById<RecyclerView>(R.id.recycler_view)!!.getChildAt(0).performLongClick()
        idle()
        drawer.window.decorView.all().filterIsInstance<ActionMenuItemView>().single { it.text == "Run" }.performClick()
        idle()
        return drawer
    }

    /** The run page lists the hosts: pick the host and run; the snippet's output shows in its session. */
    private fun runOnTheHostAndSee(drawer: SshNavigationDrawerActivity, output: String) {
        val page = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        // After Run, the drawer's content frame must hold the run page.
        assertTrue(page is SnippetTargetFragment)
        val hosts = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        (0 until hosts.childCount).map { hosts.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.title)?.text.toString() == "box" }.performClick()
        idle()
        page.requireView().findViewById<View>(R.id.run_button)!!.performClick()
        val manager = SessionManager.getInstance()
        // Done when any terminal session's emulator text contains the expected output. A null
        // session or emulator counts as not yet done.
        idleUntil { manager.terminalSessionIds.any { manager.getTerminalSession(it)?.emulator?.text?.contains(output) == true } }
    }

    @Test
    fun aSnippetRunFromTheSnippetsPageOnAHostShowsItsOutputInTheHostsSession() {
        c.snippetDBAdapter.add(SnippetDBModel("greet", "hello snippet", false))
        // The expected text is the echo shell's prefix followed by the snippet's script.
        runOnTheHostAndSee(runFromSnippetsPage(), "echo: hello snippet")
    }

    @Test
    fun aSnippetWithAVariableRunsWithTheValueFilledIn() {
        c.snippetDBAdapter.add(SnippetDBModel("greet", "echo <name>", false).apply {
            // The structure is a text part followed by a variable part, so Run first starts a form
            // for the variable's value.
            scriptStructure = """[{"type":"TEXT","content":"echo "},{"type":"VARIABLE","content":"name"}]"""
        })
        val drawer = runFromSnippetsPage()
        // Run started an activity for result, which Robolectric does not launch. The test builds
        // that activity from the captured intent instead.
        val started = shadowOf(drawer).nextStartedActivityForResult
        val setup = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, started.intent).setup().get()
        idle()
        setup.findViewById<EditText>(R.id.snippet_variable_edit_text)!!.setText("ann")
        setup.findViewById<View>(R.id.run_button)!!.performClick()
        idleUntil { setup.isFinishing }
        // Results are not passed between separately built activities here, so the finished form's
        // result code and data are delivered to the drawer by hand.
        shadowOf(drawer).receiveResult(started.intent, shadowOf(setup).resultCode, shadowOf(setup).resultIntent)
        idle()
        // The typed value replaces the variable in the script, and the echo shell prefixes the
        // resulting command.
        runOnTheHostAndSee(drawer, "echo: echo ann")
    }
}
