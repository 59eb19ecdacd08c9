/*
 * Covers search narrowing on the keychain and snippets pages and a team owner's multi-key row,
 * each run against a local sync server. The server is started when the test class is built and
 * stopped by withServer once the test body ends. The main screen is opened and waited on through
 * helpers shared with the hosts tests. Rows are read from laid-out view holders after a fixed tall
 * layout.
 */
package app.ui.keys

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.identity.PublicKeysFragment
import com.google.android.material.bottomappbar.BottomAppBar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import hosts.HostsFragmentTest.Companion.openDrawerItem
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.SyncApiSettings
import signin.signInOnServer
import syncserver.SyncServer

/** The Keychain and Snippets searches and a team owner's multi-key row, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class KeychainSearchAndTeamKeysTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly started server.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }

    /**
     * Points the sync API at the server, runs the test body and always stops the server
     * afterwards, even when an assertion fails.
     */
    private fun <T> withServer(block: () -> T): T = try {
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        block()
    } finally {
        server.stop()
    }

    /** The bound text (a row's title or header) of each row of a list. */
    private fun RecyclerView.texts(): List<String> {
        // The 3000-pixel height is meant to fit every row; a position without a laid-out holder
        // fails on the !!.
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 3000)
        return (0 until adapter!!.itemCount).map { position ->
            val row = findViewHolderForAdapterPosition(position)!!.itemView
            (row.findViewById<TextView>(R.id.header_text) ?: row.findViewById(R.id.title)!!).text.toString()
        }
    }

    private fun SshNavigationDrawerActivity.list() = supportFragmentManager.findFragmentById(R.id.content_frame)!!
        .requireView().findViewById<RecyclerView>(R.id.recycler_view)!!

    private fun SshNavigationDrawerActivity.search(text: String) {
        val item = findViewById<BottomAppBar>(R.id.bottom_app_bar)!!.menu.findItem(R.id.search)!!
        // Expanding the search action creates its SearchView; the query is set without submitting,
        // as typing would.
        item.expandActionView()
        (item.actionView as SearchView).setQuery(text, false)
        hosts.HostsFragmentTest.idle()
    }

    @Test
    fun keychainAndSnippetsSearchNarrowTheirLists() = withServer {
        val email = "ada@example.com"
        val storage = TermiusStorage.getInstance()
        storage.setApiKey(ApiKey(email, server.register(email), null, null))
        // The account gets a trial plan on the server, and a full sync then brings that plan down
        // so the storage reads it as premium.
        runBlocking { ServiceLocator.syncApiClientFactory.createAuthenticatedRestApiClient()!!.requestIndividualTrialSubscription() }
        ServiceContainer.getInstance().syncServiceHelper.startFullSync()
        waitFor { storage.isPremium() }
        val c = ServiceContainer.getInstance()
        // Two identities and two snippets are stored, so each search can be seen dropping one of
        // them.
        c.identityApiAdapter.postItem(IdentityDBModel("alpha", "alice", "pw", null, true))
        c.identityApiAdapter.postItem(IdentityDBModel("beta", "bob", "pw", null, true))
        c.snippetApiAdapter.postItem(SnippetDBModel("uptime", "uptime", false))
        c.snippetApiAdapter.postItem(SnippetDBModel("disk", "df -h", false))

        val drawer = openMainScreen()
        openDrawerItem(drawer, R.id.keychains_nav_item)
        drawer.search("alp")
        // The Identities header stays above the single matching identity.
        assertEquals(listOf("Identities", "alpha"), drawer.list().texts())

        openDrawerItem(drawer, R.id.snippets_nav_item)
        drawer.search("df")
        // The snippets page has no header row, and the query matches the disk snippet through its
        // command rather than its title.
        assertEquals(listOf("disk"), drawer.list().texts())
    }

    @Test
    fun aTeamOwnersKeychainShowsTheMultiKeyRowWhichOpensTheMembersKeys() = withServer {
        server.register("ada@example.com", "correct horse")
        server.register("bob@example.com")
        server.createTeam("Ops", "ada@example.com", "bob@example.com")
        // Signing in as the team owner must report only the login success callback.
        assertEquals(listOf("onLoginSuccess"), signInOnServer(server, "ada@example.com", "correct horse"))
        // The multi-key record comes down in the sync that follows sign-in.
        waitFor { ServiceContainer.getInstance().multiKeyDBAdapter.itemListWhichNotDeleted.isNotEmpty() }

        val drawer = openMainScreen()
        openDrawerItem(drawer, R.id.keychains_nav_item)
        // The team row is titled with the team name and the multi-key suffix.
        assertEquals(listOf("Keys", "Ops multi-key"), drawer.list().texts())
        drawer.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        hosts.HostsFragmentTest.idle()

        val keys = (drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as PublicKeysFragment).requireView()
            .findViewById<RecyclerView>(R.id.public_keys_list)!!
        waitFor { keys.adapter!!.itemCount > 0 }
        keys.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        keys.layout(0, 0, 800, 3000)
        // Members are read from the laid-out children and sorted, since their row order is not
        // fixed.
        val members = (0 until keys.childCount).mapNotNull { keys.getChildAt(it).findViewById<TextView>(R.id.user_name_text)?.text?.toString() }
        assertEquals(listOf("ada@example.com (you)", "bob@example.com"), members.sorted())
    }
}
