/*
 * End-to-end test of creating a snippet from the Snippets page and running it on a saved host.
 * Each test instance starts a SyncServer and a loopback SSH server whose shell echoes input,
 * points sync settings at the former and logs in a registered account. The test asks the server
 * for a trial, saves a host whose SSH config targets the loopback port, then drives the launch,
 * drawer, editor, list and Run screens through their views. Success is seen in a terminal
 * session's emulator text. tearDown disconnects every session and waits for all of them to close
 * before stopping both servers.
 */
package app.snippet.target

import account.security.KeyStoreTestApplication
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.di.ServiceContainer
import app.di.ServiceLocator
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditorScreen
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.apache.sshd.server.shell.ShellFactory
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.SyncApiSettings
import syncserver.SyncServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = KeyStoreTestApplication::class)
class NewSnippetTest {

    private val email = "ada@example.com"
    private val server = SyncServer().apply { start(0) }
    /**
     * Every shell session on this server gets its own EchoShell.
     */
    private val ssh = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }

    /**
     * Runs once per test instance, before any activity starts, so every screen sees this server
     * and a logged-in account.
     */
    init {
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        TermiusStorage.getInstance().setApiKey(ApiKey(email, server.register(email, "correct horse"), null, null))
    }

    @After
    fun tearDown() {
        val manager = SessionManager.getInstance()
        // The ids are copied first, so the loop does not walk the live collection while sessions
        // are disconnected.
        manager.terminalSessionIds.toList().forEach { manager.getTerminalSession(it)?.disconnect() }
        // The wait ends only once every session has left the manager, and it fails the test if
        // that takes longer than 20 seconds.
        await { manager.terminalSessionIds.isEmpty() }
        ssh.stop(true)
        server.stop()
    }

    /**
     * Gives 500 ms of looper time, enough for posted work and short transitions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Polls up to 20 real seconds, then asserts, so a condition that never comes true fails right
     * here.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Depth-first list of this view and all its descendants, with the view itself first.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun openPage(drawer: SshNavigationDrawerActivity, itemId: Int) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(itemId))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
    }

    /** A trial account (Snippets is a Pro page): "+" -> a new snippet -> Save -> listed -> Run on a host. */
    @Test
    fun snippetsPlusMakesASnippetThatRunsOnAHost() {
        runBlocking(Dispatchers.IO) {
            // The trial request runs on the IO dispatcher. The !! fails the test if no
            // authenticated client can be built.
            ServiceLocator.syncApiClientFactory.createAuthenticatedRestApiClient()!!.requestIndividualTrialSubscription()
        }
        val c = ServiceContainer.getInstance()
        // The SSH config takes the loopback server's port. The identity is linked to that config,
        // and the host uses it with address 127.0.0.1.
        val configId = c.sshConfigApiAdapter.postItem(SshRemoteConfigDBModel().apply { port = ssh.port })
        val identityId = c.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
        c.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
        c.hostsApiAdapter.postItem(HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = configId })

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The main screen is built from the intent the splash screen queued.
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // A visit to Port Forwarding first (its pull to refresh syncs the trial in): its "+" listener stays there.
        openPage(drawer, R.id.pf_rules_nav_item)
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // The refresh listener is a private field, so it is read by reflection and called
        // directly, as a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val snippetsItem = drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.snippets_nav_item)
        // Snippets is a Pro page: its menu item shows only once the account is Pro.
        await { TermiusStorage.getInstance().isProAccount() && snippetsItem.isVisible }

        openPage(drawer, R.id.snippets_nav_item)
        // The floating "+" button opens SnippetEditorScreen in the content frame.
        drawer.findViewById<View>(R.id.material_fab)!!.performClick()
        idle()
        assertTrue(drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is SnippetEditorScreen)
        drawer.findViewById<EditText>(R.id.title_edit_text)!!.setText("greet")
        drawer.findViewById<EditText>(R.id.expression_edit_text)!!.setText("echo hello")
        // clickMenuItem returns true when the Save item was handled. Saving then returns to
        // SnippetsFragment.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        await { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is SnippetsFragment }
        idle()

        val list = drawer.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Only rows currently laid out are searched. Exactly one must show the title "greet".
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { row -> row.all().any { it is TextView && it.text.toString() == "greet" } }
        // A long click selects the row and shows a menu whose "Run" item is found anywhere in the
        // window.
        row.performLongClick()
        idle()
        drawer.window.decorView.all().filterIsInstance<ActionMenuItemView>().single { it.text == "Run" }.performClick()
        idle()
        val page = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as SnippetTargetFragment
        val hosts = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        (0 until hosts.childCount).map { hosts.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.title)?.text.toString() == "box" }.performClick()
        idle()
        page.requireView().findViewById<View>(R.id.run_button)!!.performClick()
        val manager = SessionManager.getInstance()
        // Done once any session's terminal text shows the shell echoing the snippet's command.
        await { manager.terminalSessionIds.any { manager.getTerminalSession(it)?.emulator?.text?.contains("echo: echo hello") == true } }
    }
}
