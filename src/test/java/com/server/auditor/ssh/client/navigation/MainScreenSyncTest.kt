/*
 * Drives the main screen under Robolectric against a local SyncServer to check four sync paths: a
 * trial that makes the account Pro and then expires, the drawer bell's notification list, data
 * restored after a wipe and a new sign-in, and connection history posted and then deleted. Each
 * test builds the splash activity, hands the intent it started to SshNavigationDrawerActivity, and
 * starts a sync by calling the port forwarding page's swipe-refresh listener directly. Syncs
 * finish off the main thread, so await polls a condition while moving the main looper's clock
 * forward. The fields register the account and write its key and server addresses into storage
 * before any test body runs.
 */
package com.server.auditor.ssh.client.navigation

import account.security.AccountWiper
import account.security.KeyStoreTestApplication
import android.content.Intent
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accounts.IntroductoryOfferPreferences
import app.cache.LastConnectionRepository
import app.db.lastconnection.LastConnectionDbModel
import app.di.ServiceContainer
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.AccountExtendedView
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.SignInEnterPasswordPresenter
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.runBlocking

/** The main screen's sync jobs against the stand-in sync server: the plan, the bell and the data. */
@RunWith(RobolectricTestRunner::class)
class MainScreenSyncTest {

    private val email = "ada@example.com"
    /**
     * Both endpoints must be running before the storage block below reads their addresses, so the
     * order of these fields matters.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    /**
     * register returns the token that is stored as the API key below; the wipe test types the same
     * password again when it signs in.
     */
    private val token = server.register(email, "correct horse")
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and writes that
     * server's addresses into the shared storage singleton.
     */
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
        it.setApiKey(ApiKey(email, token, null, null))
        it.setSyncEnabled(true) // as a sign-in leaves it
    }

    /**
     * Runs after each test, whether it passed or failed, so no server keeps running into the next
     * test.
     */
    @After
    fun stopServer() = server.stop()

    /**
     * Runs only the tasks already due on the paused main looper and does not move its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper with its clock 50 ms on (the survey waits 700 ms before its last step). */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Each pass moves the looper clock 50 ms and then sleeps 20 ms of real time so background
     * threads can post their results; after 20 s of wall time it stops, idles once more and
     * asserts, so a failure names what was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        // The deadline is in real time, not looper time, and each pass moves the looper 50 ms, so
        // 100 passes put the looper clock 5 s ahead.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            tick()
            Thread.sleep(20)
        }
        // A last idle runs whatever the final tick posted before the condition is checked.
        idle()
        assertTrue(what, condition())
    }

    /**
     * Copies a launcher start: the splash gets ACTION_MAIN, and the intent it starts is given to
     * the drawer activity with whatever extras the splash added.
     */
    private fun launch(): SshNavigationDrawerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        return drawer
    }

    /** The main screen of a signed-in user after the first sync (as sign-in leaves it). */
    private fun launchSynced(): SshNavigationDrawerActivity = launch().also {
        // A pull forces a sync even if launch already ran one; the wait ends once storage holds
        // the user type "Free", which the trial test later expects to change to Pro.
        pullToSync(it)
        await("the account is stored") { storage.getAccountUserType() == "Free" }
    }

    /**
     * Selects a drawer item as a tap would: the drawer opens without animation, the item goes to
     * the activity's listener, and the drawer closes again. Only nav_view's menu is searched, so
     * itemId must be in that menu.
     */
    private fun openPage(drawer: SshNavigationDrawerActivity, itemId: Int) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(itemId))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
    }

    /** Pulls the port forwarding list down, which syncs. */
    private fun pullToSync(drawer: SshNavigationDrawerActivity) {
        // The port forwarding page is used because it holds the SwipeRefreshLayout with id
        // swipeRefreshLayout.
        openPage(drawer, R.id.pf_rules_nav_item)
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter,
        // so reflection reads it and onRefresh is called without a drag; getDeclaredField throws
        // if the library has no field of that name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Collects root and every descendant that is an instance of type, depth first, with root first
     * and then children in index order. Asking a group that holds a TextView and a Button for
     * TextView returns both, because Button extends TextView.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(root.takeIf { type.isInstance(it) }?.let(type::cast)) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    @Test
    fun aStartedTrialMakesTheAccountProAndItsEndOpensTheEndOfTrialScreen() {
        val drawer = launchSynced()
        // Starts the offer flow on the drawer; Robolectric does not launch started activities, so
        // the started intent is built into an activity by hand on the next line.
        IntroductoryOfferPreferences.Companion(null).showIntroductoryOfferEndFlow(drawer)
        val offer = Robolectric.buildActivity(NavigationPopUpWhenLargeFinishHandlerActivity::class.java, shadowOf(drawer).nextStartedActivity).setup().get()
        idle()
        offer.findViewById<View>(R.id.trial_plan_button)!!.performClick()
        idle()
        offer.findViewById<View>(R.id.continue_button)!!.performClick()
        idle()
        // After the trial plan button and continue, three skip taps, each followed by idle, pass
        // the offer's remaining screens before the test waits for Pro.
        repeat(3) {
            offer.findViewById<View>(R.id.skip_button)!!.performClick()
            idle()
        }
        await("the trial makes the account Pro") { storage.isProAccount() }

        // The trial ends only on the server; the client sees the change after the pulled sync
        // below.
        server.expireTrial(email)
        pullToSync(drawer)
        await("the expired plan is stored") { storage.isExpired() }
        assertFalse(storage.isProAccount())
        val started = mutableListOf<String?>()
        // nextStartedActivity removes each intent it returns, so every intent seen in a poll is
        // kept in started; otherwise an intent taken in an earlier poll would be lost before the
        // check.
        await("the end of the trial opens its screen") {
            // generateSequence stops at the first null, which happens once no started intents are
            // left.
            generateSequence { shadowOf(drawer).nextStartedActivity }.mapTo(started) { it.component?.className }
            EndOfTrialActivity::class.java.name in started
        }
    }

    @Test
    fun theBellListsTheNotificationsAndADismissedOneGoes() {
        // Both notifications exist before launch so the first sync brings them; the titles are
        // later expected in this order.
        server.addNotification(email, "Device rooted", "This device is rooted.", "termius-message://rooted", null, null)
        server.addNotification(email, "Move to the new encryption", "Your data can move.", "termius-message://migrate-to-new-crypto", null, null)
        val drawer = launchSynced()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        val navView = drawer.findViewById<NavigationView>(R.id.nav_view)!!
        // The bell has no id lookup here: it is the first clickable, visible ImageView in any
        // header whose parent is also visible. It is a lambda so each poll searches the header
        // again.
        val bell = { (0 until navView.headerCount).flatMap { views(navView.getHeaderView(it), ImageView::class.java) }.firstOrNull {
            it.hasOnClickListeners() && it.visibility == View.VISIBLE && (it.parent as View).visibility == View.VISIBLE
        } }
        await("the bell is shown") { bell() != null }
        bell()!!.performClick()
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()

        val list = drawer.findViewById<RecyclerView>(R.id.notifications_list)!!
        await("both notifications are listed") { list.adapter!!.itemCount == 2 }
        // RecyclerView creates no item views until it is measured and laid out, so that happens at
        // 1000 by 2000 before the titles are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val titles = views(list, TextView::class.java).filter { it.id == R.id.title }.map { it.text.toString() }
        assertEquals(listOf("Device rooted", "Move to the new encryption"), titles)

        // Clicks the first Button in child order; the adapter count falling from 2 to 1 shows the
        // dismissed notification has left.
        views(list, Button::class.java).first().performClick()
        await("the dismissed notification is gone") { list.adapter!!.itemCount == 1 }
    }

    @Test
    @Config(application = KeyStoreTestApplication::class)
    fun hostKeyAndSnippetComeBackAfterAWipeAndASignIn() {
        // launch, not launchSynced, so the three items are posted before any pulled sync.
        val drawer = launch()
        val container = ServiceContainer.getInstance()
        container.hostsApiAdapter.postItem(HostDBModel("web", "web.example.com", null))
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, "PRIVATE", "ssh-ed25519 AAAA"))
        container.snippetApiAdapter.postItem(SnippetDBModel("uptime", "uptime", false))
        pullToSync(drawer)
        // The launch's own sync may have said "success" already: wait for the pulled one to bring the snippet its id.
        await("the data is synced") { container.snippetDBAdapter.itemListWhichNotDeleted.single().idOnServer > 0 }
        // A non-null value under this preferences key shows that a sync stored its time.
        assertTrue(storage.sharedPreferences().getString("Last Synced Time for bulk", null) != null)

        // The container is fetched again after the wipe and in each poll below, not reused from
        // container, so the checks read whichever instance the wipe and sign-in leave.
        AccountWiper.wipeIfSignedIn(TermiusApplication.getAppContext(), false)
        idle()
        val wiped = ServiceContainer.getInstance()
        assertEquals(0, wiped.hostDBAdapter.itemsCountWhichNotDeleted)

        // The presenter runs without a screen. Its view is a dynamic proxy for AccountExtendedView
        // whose methods return null, except hashCode and equals, which give identity answers so
        // the view can be stored and compared.
        val signIn = SignInEnterPasswordPresenter(0, EmailAuthentication(email), true, false)
        signIn.attachView(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AccountExtendedView::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> null
            }
        } as AccountExtendedView)
        // The registered password is entered and the sign-in requested; each restored item is then
        // matched by one field: address, label and expression.
        signIn.onPasswordChanged(SpannableStringBuilder("correct horse"))
        signIn.requestBiometricConfirmation()
        await("everything is back") {
            val restored = ServiceContainer.getInstance()
            restored.hostDBAdapter.itemListWhichNotDeleted.map { it.address } == listOf("web.example.com") &&
                restored.sshKeyDBAdapter.itemListWhichNotDeleted.map { it.label } == listOf("deploy") &&
                restored.snippetDBAdapter.itemListWhichNotDeleted.map { it.expression } == listOf("uptime")
        }
    }

    @Test
    fun aFullSyncPostsTheHistoryAndThenItsMarkedDeletion() {
        val history = LastConnectionRepository.getInstance()
        runBlocking {
            history.insert(LastConnectionDbModel(host = "hist.example", type = "ssh", port = 2022, username = "deploy",
                timestamp = System.currentTimeMillis(), status = 1))
        }
        val drawer = launch()
        pullToSync(drawer)
        await("the connection reaches the server") { server.historyCommands(email) == listOf("ssh deploy@hist.example -p 2022") }
        // An idOnServer of -1 means the row has not been posted; the wait lasts until the sync
        // writes back the server's id.
        await("the connection keeps its server id") { history.getAllConnectionsBlocking().single().idOnServer != -1L }

        history.removeConnectionBlocking(history.getAllConnectionsBlocking().single())
        // Waits until no sync is running, so the next pull starts a new sync that sees the removed
        // row.
        await("the sync has ended") { storage.syncInProgressLiveData.value != true }
        pullToSync(drawer)
        await("the deletion reaches the server") { server.historyCommands(email).isEmpty() }
        // Checked after the server side, so the connection must be gone on the server and locally.
        await("the deleted connection is gone") { history.getAllConnectionsBlocking().isEmpty() }
    }
}
