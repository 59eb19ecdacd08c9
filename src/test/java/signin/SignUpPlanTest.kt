/*
 * Runs the app's real screens against a local sync and login server. It follows a new account from
 * email sign-up into its trial and on to the trial's end, the account screen, the encryption
 * migration, an email change and a log-out. Activities are built directly, and the test moves
 * between them by taking the intents the previous screen started. Waiting is done by pumping the
 * main looper in small steps until a condition holds or 20 seconds pass, then asserting the
 * condition. The server and the storage settings are prepared when each test instance is
 * constructed, and the cleanup waits for any running sync to stop before the server is shut down.
 */
package signin

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.loginregistration.SignUpEnterPasswordScreen
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeFinishHandlerActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.widget.PremiumMenuHeader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import account.security.KeyStoreTestApplication
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import java.time.Duration

/** A new user signs up through the app's screens and meets the plan jobs the sign-up leads to. */
@RunWith(RobolectricTestRunner::class)
class SignUpPlanTest {

    /**
     * This one password is typed at sign-up and again whenever the migration and email-change
     * screens ask for the account password, so every step uses this single value.
     */
    private val email = "grace@example.com"
    private val password = "navy cobol compiler 1959"
    private val server = SyncServer().apply { start(0); startLogin(0) }
    /**
     * The base URL and login address are written at construction, so they are in place before
     * signUp builds any screen.
     */
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
    }

    /**
     * This runs after every test, whether it passed or failed. If a sync is still running after 10
     * seconds, the server is stopped anyway.
     */
    @After
    fun stopServer() {
        // A sync still running would report to this test's screens inside the next test.
        val end = System.currentTimeMillis() + 10_000
        while (TermiusStorage.getInstance().isSyncing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        server.stop()
    }

    /**
     * Runs only the main-looper tasks that are already due. Delayed tasks need idleFor to move the
     * looper's clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each round moves the looper's clock forward 50 ms and sleeps 20 ms of real time so that
     * background threads can progress. After the loop the looper is drained once more, and the
     * test fails with what as the message if done is still false.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, done())
    }

    /**
     * Returns the fragment currently shown in the activity's navigation host. The cast throws if
     * navigation_container does not hold a NavHostFragment.
     */
    private fun FragmentActivity.screen(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Both helpers look views up in the current screen only, so an id that lives on an earlier
     * navigation screen fails the not-null assertion.
     */
    private fun FragmentActivity.tap(id: Int) {
        screen()!!.requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun FragmentActivity.type(id: Int, text: String) {
        screen()!!.requireView().findViewById<EditText>(id)!!.setText(text)
        idle()
    }

    /** Launcher -> main screen -> welcome -> sign-up with email; returns the main screen and what the sign-up started. */
    private fun signUp(): Pair<SshNavigationDrawerActivity, List<Intent>> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val welcome = shadowOf(drawer).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, welcome).setup().get()
        idle()
        // After each tap the looper gets 600 ms so the slider finishes its page change before the
        // next tap. Four taps leave the welcome pages and reach the sign-up choices.
        repeat(4) {
            login.tap(R.id.next_button)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        login.tap(R.id.sign_up_with_email_button)
        login.type(R.id.email_edit_text, email)
        login.tap(R.id.continue_button)
        // The email step checks the address with the server, so the password screen appears
        // asynchronously and has to be awaited.
        await("the password step") { login.screen() is SignUpEnterPasswordScreen }
        login.type(R.id.password_edit_text, password)
        // The test waits until the screen enables submit for the typed password before tapping it.
        await("the password is accepted") { login.screen()!!.requireView().findViewById<View>(R.id.submit_button)!!.isEnabled }
        login.tap(R.id.submit_button)
        await("the sign-up ends") { login.isFinishing }
        idle()
        // Drains every intent the login screen started, oldest first, until nextStartedActivity
        // returns null. This lets a test count how many times a screen was opened.
        val started = generateSequence { shadowOf(login).nextStartedActivity }.toList()
        // The result is delivered to the main screen as the reply to the welcome intent, the same
        // route it takes when the login screen finishes.
        shadowOf(drawer).receiveResult(welcome, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle()
        return drawer to started
    }

    private fun SshNavigationDrawerActivity.menuItemVisible(id: Int) =
        findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(id).isVisible

    @Test
    fun signUpOpensTheFullAccessScreenOnceAndTheSyncBringsTheTrial() {
        val (drawer, started) = signUp()
        // Only intents aimed at the pop-up activity are kept. A single one with the
        // CONGRATULATION_SCREEN action means the full-access screen opened exactly once.
        val fullAccess = started.filter { it.component?.className == NavigationPopUpWhenLargeFinishHandlerActivity::class.java.name }
        assertEquals(listOf("CONGRATULATION_SCREEN"), fullAccess.map { it.action })

        // The Pro flag is polled rather than read once, because the trial only reaches storage
        // through a sync after the sign-up.
        await("the sync brings the trial") { storage.isProAccount() }
        await("SFTP and Snippets appear") { drawer.menuItemVisible(R.id.sftp_nav_item) && drawer.menuItemVisible(R.id.snippets_nav_item) }
    }

    /**
     * Selecting the pf_rules item shows a screen with a swipe-to-refresh layout, and that layout's
     * refresh listener is then fired directly.
     */
    private fun SshNavigationDrawerActivity.pullToSync() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.pf_rules_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // The listener is read from the private mListener field by reflection. Calling onRefresh
        // runs what a pull would run without simulating the gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun FragmentActivity.open(activity: Class<out FragmentActivity>): FragmentActivity {
        var started: Intent? = null
        await("${activity.simpleName} opens") {
            // Each poll drains the started-intent queue and keeps the last intent for the wanted
            // class. Because the queue is emptied, a match found in an earlier round is kept
            // through the elvis operator when a later round finds none.
            started = generateSequence { shadowOf(this).nextStartedActivity }.lastOrNull { it.component?.className == activity.name } ?: started
            started != null
        }
        return Robolectric.buildActivity(activity, started).setup().get().also { idle() }
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Signs up, ends the trial on the server and pulls to sync: the main screen and the end-of-trial screen with its plans. */
    private fun endedTrial(): Pair<SshNavigationDrawerActivity, FragmentActivity> {
        val (drawer, _) = signUp()
        await("the trial") { storage.isProAccount() }
        // This ends the trial on the server only. The app learns about it through the sync that
        // pullToSync starts.
        server.expireTrial(email)
        drawer.pullToSync()
        // The sync's outcome makes the main screen start the end-of-trial screen, which open waits
        // for and then builds.
        val expired = drawer.open(EndOfTrialActivity::class.java)
        await("the plans show") { expired.findViewById<View>(R.id.content)!!.visibility == View.VISIBLE }
        return drawer to expired
    }

    @Test
    fun theEndedTrialShowsThePlansAStorePurchaseGetsNothingAndStarterStaysFree() {
        val (_, expired) = endedTrial()
        // Once the content is visible, the loading indicator must be gone.
        assertEquals(View.GONE, expired.findViewById<View>(R.id.loading_progress)!!.visibility)
        assertEquals("Your free trial has ended", expired.text(R.id.header_text))
        val plans = expired.findViewById<LinearLayout>(R.id.plans_list)!!
        assertEquals(4, plans.childCount)

        // The store sells nothing: the screen stays and the account stays on Starter.
        expired.findViewById<View>(R.id.trial_button)!!.performClick()
        idle()
        assertTrue(!expired.isFinishing && !storage.isProAccount())
        // The first plan row is the Starter plan, and tapping it shows its message.
        plans.getChildAt(0).performClick()
        idle()
        assertEquals("Starter keeps SSH on this device.", expired.text(R.id.message_text))
        expired.findViewById<View>(R.id.close_button)!!.performClick()
        assertTrue(expired.isFinishing)
        assertEquals("Starter", storage.planName)
    }

    /** The drawer's header opens the account screen. */
    private fun SshNavigationDrawerActivity.openAccount(): FragmentActivity {
        findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START, false)
        val navView = findViewById<NavigationView>(R.id.nav_view)!!
        // Searches the header view tree depth-first, descending only into ViewGroups, and returns
        // the first PremiumMenuHeader it finds.
        fun header(view: View): View? = view as? PremiumMenuHeader
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { header(g.getChildAt(it)) } }
        (0 until navView.headerCount).firstNotNullOf { header(navView.getHeaderView(it)) }.performClick()
        return open(FragmentNavigationContainerActivity::class.java)
    }

    @Test
    fun theAccountScreenShowsTheTrialsDaysLeft() {
        val (drawer, _) = signUp()
        await("the sync brings the trial") { storage.isProAccount() }
        val account = drawer.openAccount()
        // The label is polled because the account screen fills it in after loading, and the text
        // must match exactly, including the day count.
        await("the trial's days left show") { account.text(R.id.expire_info_label) == "13 days left in trial" }
        assertEquals("Pro", account.text(R.id.subscription_title))
    }

    @Test
    fun afterTheEndedTrialsStarterTryPremiumShowsTheEndedTrial() {
        val (drawer, expired) = endedTrial()
        // Choosing the first plan and then going back leaves the account on Starter after its
        // trial. That is the state in which Try Premium is checked.
        expired.findViewById<LinearLayout>(R.id.plans_list)!!.getChildAt(0).performClick()
        expired.onBackPressedDispatcher.onBackPressed()
        idle()

        val account = drawer.openAccount()
        await("Try Premium shows") { account.findViewById<View>(R.id.upgrade_button_layout)!!.visibility == View.VISIBLE }
        account.findViewById<View>(R.id.upgrade_button_layout)!!.performClick()
        // Try Premium leads to the same end-of-trial screen, which must name the ended trial and
        // offer a close button.
        val offer = account.open(EndOfTrialActivity::class.java)
        await("the content shows") { offer.findViewById<View>(R.id.content)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, offer.findViewById<View>(R.id.loading_progress)!!.visibility)
        assertEquals("Your free trial has ended", offer.text(R.id.trial_text))
        assertEquals(View.VISIBLE, offer.findViewById<View>(R.id.close_button)!!.visibility)
    }

    @Test
    fun tryPremiumTellsAFreeStarterAccountItsPlan() {
        // The account is registered directly on the server and signed in without any screens, and
        // only then is the app started from the launcher.
        server.register("ada@example.com", "correct horse")
        signInOnServer(server, "ada@example.com", "correct horse")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // "Learn more about Pro" opens the Pro features list, whose Try Premium opens the offer.
        drawer.onNewIntent(Intent("action_open_pro"))
        val features = drawer.open(TermiusPremiumFeaturesListActivity::class.java)
        features.findViewById<View>(R.id.try_premium_button)!!.performClick()
        // The offer is built straight from the features screen's next intent. Unlike open, nothing
        // waits here, so the intent must already be queued when the click returns.
        val offer = Robolectric.buildActivity(EndOfTrialActivity::class.java, shadowOf(features).nextStartedActivity).setup().get()
        await("the offer names the plan") { offer.text(R.id.trial_text) == "You are on the Starter plan." }
    }

    @Test
    fun aSignedUpAccountMigratesWithItsPasswordAndThenAddsASnippetVariable() {
        val (drawer, _) = signUp()
        await("the trial opens Snippets") { storage.isProAccount() }
        // The snippet is posted through the service container's adapter rather than typed into a
        // screen, so the list has an item to open.
        ServiceContainer.getInstance().snippetApiAdapter.postItem(SnippetDBModel("list", "ls", false))
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.snippets_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        val snippets = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        await("the snippet is listed") { (snippets.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out by hand at 1000 by 2000 px so that view holders exist
        // for findViewHolderForAdapterPosition.
        snippets.measure(0, 0)
        snippets.layout(0, 0, 1000, 2000)
        snippets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val script = drawer.findViewById<EditText>(R.id.expression_edit_text)!!
        script.requestFocus()
        // Selects the first two characters, ls, as the text to turn into a variable.
        script.setSelection(0, 2)
        idle()
        drawer.findViewById<View>(R.id.add_snippet_variable_button)!!.performClick()
        idle()

        // Not on the new encryption yet: the set-up screen takes the password the account was made with.
        val migration = drawer.open(NewCryptoActivity::class.java)
        migration.findViewById<EditText>(R.id.old_password_input)!!.setText(password)
        migration.findViewById<View>(R.id.migrate_button)!!.performClick()
        await("the account migrates") { storage.isNewCryptoMigrated() }
        // The schema version is read from the server to show that the migration reached it, not
        // only the local flag.
        assertEquals("v5", server.encryptionSchemaVersion(email))

        // The selection is set again after the migration screen, and the variable button is
        // pressed once more. The selected ls must now be wrapped as <ls>.
        script.setSelection(0, 2)
        drawer.findViewById<View>(R.id.add_snippet_variable_button)!!.performClick()
        idle()
        assertEquals("<ls>", script.text.toString())
    }

    @Test
    fun theEmailRowsShowAndAChangedEmailSignsIn() {
        val (drawer, _) = signUp()
        val account = drawer.openAccount()
        val screen = { account.screen()!!.requireView() }
        await("the email rows show") {
            screen().findViewById<View>(R.id.verify_email_item)!!.visibility == View.VISIBLE &&
                screen().findViewById<View>(R.id.change_email_item)!!.visibility == View.VISIBLE
        }
        screen().findViewById<View>(R.id.change_email_item)!!.performClick()
        idle()
        // Changing the email is started for a result, so the change screen is built from the
        // request's intent, and the result goes back against that same intent.
        val request = shadowOf(account).nextStartedActivityForResult
        val change = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, request.intent).setup().get()
        idle()
        change.findViewById<EditText>(R.id.new_email_edit_text)!!.setText("hopper@example.com")
        change.findViewById<EditText>(R.id.password_edit_text)!!.setText(password)
        change.findViewById<View>(R.id.change_email_button)!!.performClick()
        await("the email is changed") { change.isFinishing }
        // Only the result code is passed back to the account screen, with no data intent.
        shadowOf(account).receiveResult(request.intent, shadowOf(change).resultCode, null)
        await("the account shows the new email") { account.text(R.id.email_title) == "hopper@example.com" }

        // Signing in through the interactor with the new address and the sign-up password shows
        // that the change reached the login server.
        assertEquals(listOf("onLoginSuccess"), signInOnServer(server, "hopper@example.com", password))
    }

    @Test
    @Config(application = KeyStoreTestApplication::class)
    fun afterASignUpThroughTheWelcomeAndALogOutTheNextStartOpensTheMainScreen() {
        val (drawer, _) = signUp()
        val account = drawer.openAccount()
        // Log-out opens a confirmation screen started for a result, and it is built here from the
        // request intent.
        account.screen()!!.requireView().findViewById<View>(R.id.logout_button)!!.performClick()
        idle()
        val logout = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, shadowOf(account).nextStartedActivityForResult.intent).setup().get()
        idle()
        logout.findViewById<View>(R.id.logout_button)!!.performClick()
        await("logging out ends") { logout.isFinishing }

        // A fresh launch from the launcher after log-out must reach the main screen without
        // opening the login screen again.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val again = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // Drains every intent the new main screen started and checks that none of them targets
        // LoginActivity.
        assertTrue(generateSequence { shadowOf(again).nextStartedActivity }.none { it.component?.className == LoginActivity::class.java.name })
        assertTrue(again.findViewById<View>(R.id.nav_view) != null && !again.isFinishing)
    }
}
