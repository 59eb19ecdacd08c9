/*
 * Checks two rows of the account screen for a signed-in account on a trial: the Sync switch and
 * "Back up and sync devices". Each test instance starts its own SyncServer, and the init block
 * registers the account, requests a trial through an authenticated client, signs in and waits
 * until the account is stored as Pro. The switch test turns Sync off from the row, then edits and
 * saves a local host. It shows that the full sync after the save leaves the server with no hosts,
 * and that turning Sync back on uploads the host. The second test follows the devices row into
 * NavigationRouterActivity and moves from the promo screen to the secure sync setup screen.
 */
package com.server.auditor.ssh.client.navigation.account

import account.security.KeyStoreTestApplication
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import app.di.ServiceContainer
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.fragments.backupandsync.BackUpAndSyncPromoScreen
import com.server.auditor.ssh.client.fragments.backupandsync.BackUpAndSyncSecureSyncSetupScreen
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.runBlocking
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.widget.PremiumMenuHeader
import hosts.HostsFragmentTest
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
import remoteconnections.RemoteTerminalFragment
import settings.SyncApiSettings
import signin.signInOnServer
import syncserver.SyncServer

/** The account screen's sync rows for an account signed in on the stand-in server: the Sync switch and "Back up and sync devices". */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeyStoreTestApplication::class)
class AccountSyncRowsTest {

    private val email = "ada@example.com"
    private val server = SyncServer().apply { start(0); startLogin(0) }

    /** A trial account (Sync is a Pro feature), then a sign-in. */
    init {
        // The init block runs at construction, before each test.
        val token = server.register(email, "correct horse")
        // runBlocking makes the init block wait until the trial request has finished before the
        // sign-in.
        runBlocking {
            // The registered token reaches this client through the key lambda, because this call
            // comes before the sign-in.
            SyncRestApiClientFactory(server.baseUrl(), 7) { ApiKey(email, token, null, null) }
                .createAuthenticatedRestApiClient()!!.requestIndividualTrialSubscription()
        }
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        assertEquals(listOf("onLoginSuccess"), signInOnServer(server, email, "correct horse"))
        // The Pro flag is polled, because it may be stored after the sign-in call has returned.
        await("the trial is stored") { TermiusStorage.getInstance().isProAccount }
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(root.takeIf { type.isInstance(it) }?.let(type::cast)) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    /** A tap on the drawer's header: the account flow. */
    private fun openAccount(drawer: SshNavigationDrawerActivity): View {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        val navView = drawer.findViewById<NavigationView>(R.id.nav_view)!!
        (0 until navView.headerCount).flatMap { views(navView.getHeaderView(it), PremiumMenuHeader::class.java) }.first().performClick()
        // Unlike AccountScreenTest's openAccount, this one closes the drawer again and returns the
        // current destination's root view instead of the activity.
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        val started = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == FragmentNavigationContainerActivity::class.java.name }
        val account = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, started).setup().get()
        idle()
        return (account.supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    /**
     * Counts the objects the server holds for this account under "host_set".
     */
    private fun hostsOnServer() = server.storedObjects(email, "host_set").size

    @Test
    fun theSyncSwitchIsOnAfterSignInAndOffKeepsASavedHostFromTheServer() {
        val drawer = HostsFragmentTest.openMainScreen()
        var account = openAccount(drawer)
        val switch = account.findViewById<SwitchCompat>(R.id.sync_switch)!!
        // Sign-in leaves Sync on, so the switch should read checked.
        await("the switch reads on") { switch.isChecked }
        // The click goes to the row, not the switch. The flag is asserted without idling, so the
        // row must turn Sync off synchronously.
        account.findViewById<View>(R.id.sync_item)!!.performClick()
        assertFalse(TermiusStorage.getInstance().isSyncEnabled)

        // Only results of full syncs are recorded, so other sync actions don't end the wait below.
        val syncs = mutableListOf<Int>()
        val listener = SyncCallbackResultReceiver { code, data ->
            if (data?.getString(SyncServiceHelper.BUNDLE_ACTION) == SyncServiceHelper.ACTION_FULL_SYNC) syncs += code
        }
        ServiceContainer.getInstance().syncServiceHelper.addListener(listener)
        ServiceContainer.getInstance().hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        // A new main screen is opened so that its host list includes the host just posted.
        val hosts = HostsFragmentTest.openMainScreen()
        // rows pairs each row's text with its view, and the view of the "web" row gets the long
        // press.
        HostsFragmentTest.longPress(HostsFragmentTest.rows(hosts).first { it.first == "web" }.second)
        HostsFragmentTest.bottomBarAction(hosts, R.id.edit)
        val editor = hosts.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        editor.requireView().findViewById<EditText>(R.id.alias)!!.setText("web-1")
        // clickMenuItem returns false if no menu item handled the click, which fails the test
        // here.
        assertTrue(shadowOf(hosts).clickMenuItem(R.id.save))
        await("the save's sync has run") { syncs.isNotEmpty() }
        // The listener is removed once the save's sync has reported, so the switch-on sync below
        // is not recorded.
        ServiceContainer.getInstance().syncServiceHelper.removeListener(listener)
        // The save's full sync ran with Sync off and sent no hosts.
        assertEquals(0, hostsOnServer())

        // The account screen is reopened from the hosts drawer, which is a fresh instance, so it
        // shows the switch in the stored off state.
        account = openAccount(hosts)
        await("the switch reads off") { !account.findViewById<SwitchCompat>(R.id.sync_switch)!!.isChecked }
        account.findViewById<View>(R.id.sync_item)!!.performClick()
        // Turning Sync on from the row leads to exactly one host on the server.
        await("turned on, the sync sends the host") { hostsOnServer() == 1 }
    }

    @Test
    fun backUpAndSyncDevicesOpensTheBackUpAndSyncScreens() {
        val account = openAccount(HostsFragmentTest.openMainScreen())
        account.findViewById<View>(R.id.sync_devices_item)!!.performClick()
        idle()
        // The returned view's context is the account activity, whose recorded start is read from
        // it.
        val intent = shadowOf(account.context as android.app.Activity).nextStartedActivityForResult.intent
        assertEquals("backUpAndSyncDevicesScreen", intent.action)
        val flow = Robolectric.buildActivity(NavigationRouterActivity::class.java, intent).setup().get()
        idle()
        // This activity hosts its navigation in main_navigation_container, not
        // navigation_container.
        val host = flow.supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is BackUpAndSyncPromoScreen)
        flow.findViewById<View>(R.id.secure_sync_button)!!.performClick()
        idle()
        assertTrue(host.childFragmentManager.primaryNavigationFragment is BackUpAndSyncSecureSyncSetupScreen)
    }
}
