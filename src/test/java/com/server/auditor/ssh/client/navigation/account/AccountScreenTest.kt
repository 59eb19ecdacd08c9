/*
 * Drives the account screen end to end under Robolectric, against a SyncServer started fresh for
 * each test instance with an account already registered and stored as signed in. openAccount
 * replays the launcher path: splash, then the drawer activity, then a click on the drawer's
 * PremiumMenuHeader, then the started account activity. Activities started by the app are only
 * recorded, so each test takes the recorded intent and builds the next activity itself. await
 * polls the main looper until a UI or server condition holds. The two-factor flows are also
 * collected in a list so that @After can tear them down before it stops the server.
 */
package com.server.auditor.ssh.client.navigation.account

import account.security.KeyStoreTestApplication
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.di.ServiceContainer
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.widget.PremiumMenuHeader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import syncserver.Totp
import android.widget.EditText
import android.widget.RadioButton
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.totp.ChooseTwoFactorProviderScreen
import com.server.auditor.ssh.client.navigation.totp.DisableTwoFactorAuthScreen
import com.server.auditor.ssh.client.navigation.totp.EnableTwoFactorAuthScreen
import com.server.auditor.ssh.client.navigation.totp.TwoFactorCopyCodeScreen
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertFalse

/** The account screen as a signed-in user opens it from the drawer's header. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeyStoreTestApplication::class)
class AccountScreenTest {

    private val email = "ada@example.com"
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server and
     * registered account.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    private val token = server.register(email, "correct horse")
    /**
     * This runs at construction, before any activity is built, so the splash screen already sees a
     * signed-in account pointed at this server.
     */
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
        it.setApiKey(ApiKey(email, token, null, null))
        it.setSyncEnabled(true) // as a sign-in leaves it
    }

    /** The two-factor flows opened, closed after each test (an open one keeps RequireTwoFactorAuthActivity.isShown). */
    private val flows = mutableListOf<org.robolectric.android.controller.ActivityController<RequireTwoFactorAuthActivity>>()

    @After
    fun stopServer() {
        // The flows are taken through pause, stop and destroy before the server stops.
        flows.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * Runs every task queued on the main looper up to now, so work the UI has posted is finished
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 20 s, idling the looper and sleeping 20 ms between checks so that work on
     * other threads, such as server calls, can move on. The final assert fails with the message in
     * what if the condition never held.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    /**
     * Walks the view tree depth first, with the root before its children, and keeps the views of
     * the given type. For example, a LinearLayout holding a TextView and a FrameLayout that wraps
     * a RadioButton gives that single RadioButton when asked for RadioButton.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(root.takeIf { type.isInstance(it) }?.let(type::cast)) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    /** The main screen, then a tap on the drawer's header: the account flow. */
    private fun openAccount(): FragmentNavigationContainerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        val navView = drawer.findViewById<NavigationView>(R.id.nav_view)!!
        // Searches every header view of the navigation view. first() throws if no
        // PremiumMenuHeader is found.
        val header = (0 until navView.headerCount).flatMap { views(navView.getHeaderView(it), PremiumMenuHeader::class.java) }.first()
        header.performClick()
        idle()
        // The sequence ends at the first null. It skips any other activities the drawer started,
        // and first() throws if none is the account container.
        val started = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == FragmentNavigationContainerActivity::class.java.name }
        // The action names the navigation flow the container opens.
        assertEquals("accountFlow", started.action)
        return Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, started).setup().get().also { idle() }
    }

    /**
     * The primary navigation fragment is the nav host's current destination. The !! fails the test
     * if there is none.
     */
    private fun FragmentNavigationContainerActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    @Test
    fun theAccountScreenShowsTheSignedInEmail() {
        val account = openAccount()
        // The account flow starts on AccountStartScreen.
        assertTrue(account.screen() is AccountStartScreen)
        // The email is polled rather than read once, so the check still passes when the text is
        // set after the first layout.
        await("the email is shown") {
            account.screen().requireView().findViewById<TextView>(R.id.email_title)!!.text.toString() == email
        }
    }

    @Test
    fun theLastSyncTimeShowsAfterTheLaunchesSync() {
        val account = openAccount()
        await("the last sync time is shown") {
            account.screen().requireView().findViewById<TextView>(R.id.last_sync_date_label)!!.text.isNotEmpty()
        }
    }

    @Test
    fun aTeamOwnersAccountNamesTheOwnerAsItsManager() {
        // The team and the full name are set on the server before the screen opens, so they are
        // there when the account loads.
        server.createTeam("Ops", email)
        server.setFullName(email, "Ada Lovelace")
        val account = openAccount()
        await("the manager is named") {
            account.screen().requireView().findViewById<TextView>(R.id.one_line_subscription_info_label)!!.text.toString() == "Managed by Ada Lovelace"
        }
        // The test also waits for the launch sync's label, so it ends only after that sync has
        // finished and before @After stops the server.
        await("the sync has ended") { account.screen().requireView().findViewById<TextView>(R.id.last_sync_date_label)!!.text.isNotEmpty() }
    }

    @Test
    fun logOutWipesTheLocalData() {
        // A local host is stored first, so the log-out has data to wipe.
        ServiceContainer.getInstance().hostsApiAdapter.postItem(HostDBModel("web", "web.example.com", null))
        val account = openAccount()
        account.screen().requireView().findViewById<View>(R.id.logout_button)!!.performClick()
        idle()
        // The logout confirmation is started for a result. Its intent is replayed into an activity
        // built by hand.
        val logoutIntent = shadowOf(account).nextStartedActivityForResult.intent
        assertEquals(NavigationPopUpWhenLargeActivity::class.java.name, logoutIntent.component!!.className)
        val logout = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, logoutIntent).setup().get()
        idle()
        logout.findViewById<View>(R.id.logout_button)!!.performClick()
        await("logging out ends the flow") { logout.isFinishing }

        // After the log-out, no API key is stored and no host remains that isn't marked deleted.
        assertNull(TermiusStorage.getInstance().apiKey)
        assertEquals(0, ServiceContainer.getInstance().hostDBAdapter.itemsCountWhichNotDeleted)
    }

    @Test
    fun aChangedPasswordSignsIn() {
        val account = openAccount()
        account.screen().requireView().findViewById<View>(R.id.change_password_item)!!.performClick()
        idle()
        val intent = shadowOf(account).nextStartedActivityForResult.intent
        val change = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, intent).setup().get()
        idle()
        change.findViewById<EditText>(R.id.current_password_edit_text)!!.setText("correct horse")
        change.findViewById<EditText>(R.id.new_password_edit_text)!!.setText("battery staple")
        change.findViewById<View>(R.id.change_password_button)!!.performClick()
        await("the password is changed") { change.isFinishing }

        // The old password now fails and the new one signs in, which shows the change reached the
        // server.
        assertEquals(listOf("onSignInInvalidCredentials"), signin.signInOnServer(server, email, "correct horse"))
        assertEquals(listOf("onLoginSuccess"), signin.signInOnServer(server, email, "battery staple"))
    }

    /**
     * This overload serves other activities, such as RequireTwoFactorAuthActivity. For a
     * FragmentNavigationContainerActivity receiver, Kotlin picks the more specific screen() above.
     */
    private fun AppCompatActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * Clicks inside the current destination's view only, then idles so the click's posted work
     * runs.
     */
    private fun AppCompatActivity.tap(id: Int) {
        screen().requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun AppCompatActivity.type(id: Int, text: String) {
        screen().requireView().findViewById<EditText>(id)!!.setText(text)
        idle()
    }

    /**
     * The code comes from the secret and the current 30-second step. For example, 95_000 ms gives
     * step 3.
     */
    private fun currentCode(secret: String) = Totp.code(secret, System.currentTimeMillis() / 30_000L)

    /** A tap on the account screen's two-factor row, then the password step. */
    private fun openTwoFactorFlow(account: FragmentNavigationContainerActivity, action: String): RequireTwoFactorAuthActivity {
        // The row starts an enable or a disable flow depending on the account's current state, so
        // the action is checked against what the caller expects.
        account.tap(R.id.change_2fa_state_item)
        val intent = shadowOf(account).nextStartedActivityForResult.intent
        assertEquals(action, intent.action)
        // The controller is added to flows before get(), so @After closes the flow even if a later
        // step fails.
        val flow = Robolectric.buildActivity(RequireTwoFactorAuthActivity::class.java, intent).setup().also(flows::add).get()
        idle()
        flow.type(R.id.password_edit_text, "correct horse")
        flow.tap(R.id.continue_button)
        return flow
    }

    @Test
    fun twoFactorTurnsOnWithTheAppsCodeAndOffAgain() {
        val account = openAccount()
        val on = openTwoFactorFlow(account, "actionTwoFactorEnable")
        await("the providers are offered") { on.screen() is ChooseTwoFactorProviderScreen }
        // The first radio button picks the first provider that is offered.
        views(on.screen().requireView(), RadioButton::class.java).first().performClick()
        on.tap(R.id.next_button)
        await("the key is shown") {
            (on.screen() as? TwoFactorCopyCodeScreen)?.requireView()?.findViewById<TextView>(R.id.provider_code_text)?.text?.isNotEmpty() == true
        }
        // The shown key is the TOTP secret, and it is used for both the enable code and the
        // disable code.
        val secret = on.screen().requireView().findViewById<TextView>(R.id.provider_code_text)!!.text.toString()
        on.tap(R.id.complete_button)
        await("the code is asked for") { on.screen() is EnableTwoFactorAuthScreen }
        on.type(R.id.code_input, currentCode(secret))
        on.tap(R.id.verify_button)
        await("two-factor is on") { on.isFinishing }
        assertTrue(server.isTwoFactorEnabled(email))

        // The same account activity opens the flow again. Because two-factor is now on, the row
        // starts the disable flow, which asks for a code from the same secret.
        val off = openTwoFactorFlow(account, "actionTwoFactorDisable")
        await("the code is asked for") { off.screen() is DisableTwoFactorAuthScreen }
        off.type(R.id.code_input, currentCode(secret))
        off.tap(R.id.verify_button)
        await("two-factor is off") { off.isFinishing }
        assertFalse(server.isTwoFactorEnabled(email))
    }
}
