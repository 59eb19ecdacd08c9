/*
 * A Robolectric test of the screen shown when a personal trial has ended, against a local
 * SyncServer. After the trial is expired on the server, the app starts through splash and drawer,
 * and a pull-to-refresh on the port forwarding list triggers a sync that starts
 * EndOfTrialActivity. The test then presses the trial button twice. The first press, with no store
 * purchase, leaves the screen and the server plan unchanged. The second press follows a purchase
 * set on the billing manager and leads to the thanks screen with the server plan set to Pro.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SyncApiSettings
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class EndOfTrialScreenTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    /**
     * Reads plan_type from the server's bulk account through ServiceLocator's authenticated
     * client, which uses the stored ApiKey.
     */
    private fun planOnServer(): String = runBlocking {
        ServiceLocator.getSyncApiClientFactory().createAuthenticatedRestApiClient()!!
            .requestBulkAccount().body()!!.account!!["plan_type"]!!.jsonPrimitive.content
    }

    @Test
    fun expiredTrialShowsThePlansAndOnlyAStorePurchaseMakesTheAccountPro() {
        val token = server.register("ada@example.com")
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            apiKey = ApiKey("ada@example.com", token, null, null)
        }
        // The trial is expired after the settings are stored and before the splash starts.
        server.expireTrial("ada@example.com")

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The user pulls the port forwarding list to sync: the ended trial opens its screen.
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer is opened, an item selected and the drawer closed without animation, as a
        // user would reach the port forwarding list.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.pf_rules_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        var endOfTrialIntent: Intent? = null
        // Polls for up to 20 s of real time; firstOrNull lets the loop keep going while the target
        // intent has not started, and intents drained before it are dropped.
        val end = System.currentTimeMillis() + 20_000
        while (endOfTrialIntent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            endOfTrialIntent = generateSequence { shadowOf(drawer).nextStartedActivity }
                .firstOrNull { it.component?.className == EndOfTrialActivity::class.java.name }
        }

        val activity = Robolectric.buildActivity(EndOfTrialActivity::class.java, endOfTrialIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment).navController
        // The root view of the header lets the lookups below search the whole end-of-trial screen.
        val screen = activity.findViewById<View>(R.id.header_text)!!.rootView
        assertEquals("Your free trial has ended", screen.findViewById<TextView>(R.id.header_text)!!.text.toString())
        // The plans list holds 4 rows.
        assertEquals(4, screen.findViewById<LinearLayout>(R.id.plans_list)!!.childCount)

        // The store sells nothing: the plans stay and the server still has the account on Starter.
        screen.findViewById<View>(R.id.trial_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without a purchase the screen stays on the end-of-trial destination.
        assertEquals(R.id.endOfTrialScreen, navController.currentDestination?.id)
        assertEquals("Starter", planOnServer())

        // The store account owns a yearly plan: it is restored to the account, which is Pro.
        ServiceLocator.getBillingManager().setPurchase(AcknowledgeSubscriptionInfo("pro_annual", "purchase-1", System.currentTimeMillis()))
        screen.findViewById<View>(R.id.trial_button)!!.performClick()
        // Up to 200 passes, each moving the looper clock 100 ms, until the thanks-for-purchase
        // screen is shown.
        repeat(200) {
            if (navController.currentDestination?.id == R.id.thanksForPurchaseSubscriptionScreen) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals(R.id.thanksForPurchaseSubscriptionScreen, navController.currentDestination?.id)
        assertEquals("Pro", planOnServer())
    }
}
