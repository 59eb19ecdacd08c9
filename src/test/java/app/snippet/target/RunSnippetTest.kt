package app.snippet.target

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RunSnippetTest {

    private val c = ServiceContainer.getInstance()

    /** Runs the main looper until the condition holds, for up to 15 s. */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun aSnippetRunFromTheSnippetsPageOnAHostShowsItsOutputInTheHostsSession() {
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        try {
            // Snippets are a Pro page: the test signs in a Pro account itself.
            TermiusStorage.getInstance().setApiKey(ApiKey("ann", "token", null, null))
            TermiusStorage.getInstance().sharedPreferences().edit().putString("key_account_user_type", "Premium").commit()
            val identity = IdentityDBModel("jump", "jump", "secret", null, false).also { c.identityDbAdapter.add(it) }
            val config = SshRemoteConfigDBModel().apply { port = server.port }.also { c.sshConfigDbAdapter.add(it) }
            c.sshConfigIdentityDbAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, identity.idInDatabase))
            c.hostsDbAdapter.add(HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = config.idInDatabase })
            c.snippetDBAdapter.add(SnippetDBModel("greet", "hello snippet", false))

            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
            drawerLayout.openDrawer(GravityCompat.START, false)
            drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.snippets_nav_item))
            drawerLayout.closeDrawer(GravityCompat.START, false)
            shadowOf(Looper.getMainLooper()).idle()

            // A long press on the snippet offers Run.
            val snippets = drawer.findViewById<RecyclerView>(R.id.recycler_view)!!
            snippets.getChildAt(0).performLongClick()
            shadowOf(Looper.getMainLooper()).idle()
            drawer.window.decorView.all().filterIsInstance<ActionMenuItemView>().single { it.text == "Run" }.performClick()
            shadowOf(Looper.getMainLooper()).idle()

            // The run page lists the hosts: pick the host and run.
            val page = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!
            assertTrue(page is SnippetTargetFragment)
            val hosts = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
            (0 until hosts.childCount).map { hosts.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.title)?.text == "box" }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            page.requireView().findViewById<View>(R.id.run_button)!!.performClick()

            val manager = SessionManager.getInstance()
            idleUntil { manager.terminalSessionIds.any { manager.getTerminalSession(it)?.emulator?.text?.contains("echo: hello snippet") == true } }
            manager.terminalSessionIds.toList().forEach { manager.getTerminalSession(it)?.disconnect() }
            idleUntil { manager.terminalSessionIds.isEmpty() }
        } finally {
            server.stop(true)
        }
    }
}
