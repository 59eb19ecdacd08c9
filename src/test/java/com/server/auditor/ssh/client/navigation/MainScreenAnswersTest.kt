/*
 * Runs the main screen against an in-process SyncServer and checks how it answers three refusals:
 * a logged-out API key, a minimal app version above the app's own, and a team that requires
 * two-factor authentication. Each test instance starts the server, registers an account, and
 * points SyncApiSettings, LoginSettings and the stored ApiKey at it before any activity is
 * launched; the server is stopped after each test. launch goes through the splash screen into the
 * drawer activity, and pullToSync starts a sync through the port forwarding list's refresh
 * listener. syncAndCollectStarted waits for that sync to end and drains every intent the drawer
 * started.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.navigation.totp.ChooseTwoFactorProviderScreen
import com.server.auditor.ssh.client.navigation.totp.EnableTwoFactorAuthScreen
import syncserver.Totp
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import app.accounts.LastSyncTimeStore
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The main screen's answers to the sync server's refusals: an expired key, an outdated app, a team's two-factor demand. */
@RunWith(RobolectricTestRunner::class)
class MainScreenAnswersTest {

    private val email = "ada@example.com"
    /**
     * The base URL and login address are read back from the server below, so no port is written
     * into the tests.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    /**
     * The returned token is the API key secret stored below and sent again in the logout request.
     */
    private val token = server.register(email, "correct horse")
    /**
     * These settings are written while the test instance is built, before launch, so the app's
     * first requests already go to this server.
     */
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
        it.setApiKey(ApiKey(email, token, null, null))
        it.setSyncEnabled(true) // as a sign-in leaves it
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each round advances the looper clock by 50 ms so delayed posts run, then sleeps 20 ms; after
     * 20 seconds it drains once more and fails with the given message if the condition is still
     * false.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, condition())
    }

    private fun launch(): SshNavigationDrawerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The splash's started intent is reused as is so the drawer gets the same extras.
        return Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            .also { idle() }
    }

    /** Pulls the port forwarding list down, which syncs. */
    private fun pullToSync(drawer: SshNavigationDrawerActivity) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        // Selecting the port forwarding item with the drawer open and then closed switches the
        // content to the list that holds the refresh layout.
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.pf_rules_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it starts the sync a pull would, without touch events.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun syncAndCollectStarted(drawer: SshNavigationDrawerActivity): List<Intent> {
        pullToSync(drawer)
        // Any value other than true, null included, counts as the sync having ended.
        await("the sync has ended") { storage.syncInProgressLiveData.value != true }
        // The half-second sleep and the extra idle give intents posted just after the flag clears
        // a chance to be started before they are collected.
        Thread.sleep(500)
        idle()
        // generateSequence stops at the first null, so this drains every intent started since the
        // last drain, and later calls see only new ones.
        return generateSequence { shadowOf(drawer).nextStartedActivity }.toList()
    }

    @Test
    fun aRefusedKeyOpensOneMasterPasswordFlowWhoseSignInEndsIt() {
        val drawer = launch()
        pullToSync(drawer)
        // The first sync must succeed, so the refusal that follows comes from the key being logged
        // out; the intents it started are discarded.
        await("the first sync succeeds") { storage.syncResultLiveData.value == "success" }
        generateSequence { shadowOf(drawer).nextStartedActivity }.toList()
        (URL(server.baseUrl().trimEnd('/') + "/v1/user/logout/").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            setRequestProperty("Authorization", "ApiKey $email:$token")
            assertEquals(204, responseCode)
        }

        // Exactly one masterPasswordFlow intent must come out of the refused sync.
        val flows = syncAndCollectStarted(drawer).filter { it.action == "masterPasswordFlow" }
        assertEquals(1, flows.size)
        val flow = Robolectric.buildActivity(NavigationPopUpWhenLargeProtectedActivity::class.java, flows[0]).setup().get()
        idle()
        // The flow must fill in the registered email on its own before Next is clicked.
        await("the email is filled in") { flow.findViewById<EditText>(R.id.email_edit_text)?.text.toString() == email }
        flow.findViewById<View>(R.id.next_button)!!.performClick()
        await("the password is asked for") { flow.findViewById<View>(R.id.password_edit_text) != null }
        flow.findViewById<EditText>(R.id.password_edit_text)!!.setText("correct horse")
        idle()
        flow.findViewById<View>(R.id.continue_button)!!.performClick()
        await("signing in ends the flow") { flow.isFinishing }
        // Handing the flow's result back to the drawer, as the platform would, lets the drawer act
        // on the sign-in before the next sync.
        shadowOf(drawer).receiveResult(flows[0], shadowOf(flow).resultCode, shadowOf(flow).resultIntent)

        // A new host gives the next sync something to upload; no new masterPasswordFlow and a
        // single host_set object on the server show the key works again.
        ServiceContainer.getInstance().hostsApiAdapter.postItem(HostDBModel("web", "web.example.com", null))
        assertEquals(emptyList<Intent>(), syncAndCollectStarted(drawer).filter { it.action == "masterPasswordFlow" })
        await("the next sync reaches the server") { server.storedObjects(email, "host_set").size == 1 }
    }

    @Test
    fun anOutdatedAppAnswerOpensTheUpdateScreenWithTheServersText() {
        val drawer = launch()
        // The app syncs the account as it comes to the foreground; that sync is answered first.
        await("the launch sync has answered") { LastSyncTimeStore(storage.keyValueRepository).lastSyncTime != null }
        // Int.MAX_VALUE makes the app's version too old, and the server's message, with that
        // number in it, is expected word for word on the update screen.
        server.setMinimalAppVersion(Int.MAX_VALUE)
        // single() requires exactly one update screen to be started by this sync.
        val update = syncAndCollectStarted(drawer).single { it.component?.className == UpdateInfoActivity::class.java.name }
        val screen = Robolectric.buildActivity(UpdateInfoActivity::class.java, update).setup().get()
        idle()
        assertEquals("Application is outdated. Please update to version ${Int.MAX_VALUE} or later.",
            screen.findViewById<TextView>(R.id.update_message)!!.text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.update_button)!!.visibility)
    }

    /**
     * Returns the fragment currently shown in the flow's NavHostFragment, which tells the test
     * which step the flow is on.
     */
    private fun RequireTwoFactorAuthActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    @Test
    fun aTeamsTwoFactorDemandOpensTheForcedSetUpWhichLetsTheSyncThrough() {
        // A second registered account creates the team Ops with this account as a member, and the
        // two-factor demand is set before launch.
        server.createTeam("Ops", "boss@example.com".also { server.register(it) }, email)
        server.requireTwoFactorForTeam(email)
        val drawer = launch()
        // The first intent aimed at RequireTwoFactorAuthActivity is taken from everything the sync
        // started.
        val request = syncAndCollectStarted(drawer).first { it.component?.className == RequireTwoFactorAuthActivity::class.java.name }
        // The controller is kept so the activity can be paused, stopped and destroyed once it
        // finishes.
        val controller = Robolectric.buildActivity(RequireTwoFactorAuthActivity::class.java, request).setup()
        val flow = controller.get()
        idle()
        val host = flow.supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment
        // The flow must open on the forced set-up destination, whose title shows the team
        // requirement text.
        assertEquals(R.id.forceTwoFactorAuthDestination, host.navController.currentDestination!!.id)
        assertEquals(flow.getString(R.string.two_factor_team_required), flow.findViewById<TextView>(R.id.title)!!.text.toString())

        // The account password is entered on the first step before the providers are offered.
        flow.findViewById<EditText>(R.id.password_edit_text)!!.setText("correct horse")
        flow.findViewById<View>(R.id.continue_button)!!.performClick()
        await("the providers are offered") { flow.screen() is ChooseTwoFactorProviderScreen }
        val providers = flow.findViewById<ViewGroup>(R.id.providers_group)!!
        await("the providers are listed") { providers.childCount > 0 }
        (providers.getChildAt(0) as RadioButton).performClick()
        flow.findViewById<View>(R.id.next_button)!!.performClick()
        await("the key is shown") { flow.findViewById<TextView>(R.id.provider_code_text)?.text?.isNotEmpty() == true }
        // The text shown here is the secret that Totp.code below turns into the current code.
        val secret = flow.findViewById<TextView>(R.id.provider_code_text)!!.text.toString()
        flow.findViewById<View>(R.id.complete_button)!!.performClick()
        await("the code is asked for") { flow.screen() is EnableTwoFactorAuthScreen }
        // The counter is the time in 30-second steps; at 90,000 ms since the epoch it is 3.
        flow.findViewById<EditText>(R.id.code_input)!!.setText(Totp.code(secret, System.currentTimeMillis() / 30_000L))
        flow.findViewById<View>(R.id.verify_button)!!.performClick()
        await("two-factor is on") { flow.isFinishing }
        // The flow's result is delivered to the drawer before its lifecycle is ended.
        shadowOf(drawer).receiveResult(request, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        // Ends the flow activity's lifecycle before the next sync.
        controller.pause().stop().destroy()

        // A new host gives the next sync something to upload; the intents it starts are ignored,
        // and a single host_set object on the server shows the demand no longer blocks syncing.
        ServiceContainer.getInstance().hostsApiAdapter.postItem(HostDBModel("web", "web.example.com", null))
        syncAndCollectStarted(drawer)
        await("the sync reaches the server") { server.storedObjects(email, "host_set").size == 1 }
    }
}
