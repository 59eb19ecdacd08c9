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
import java.time.Duration

/** A new user signs up through the app's screens and meets the plan jobs the sign-up leads to. */
@RunWith(RobolectricTestRunner::class)
class SignUpPlanTest {

    private val email = "grace@example.com"
    private val password = "navy cobol compiler 1959"
    private val server = SyncServer().apply { start(0); startLogin(0) }
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, done())
    }

    private fun FragmentActivity.screen(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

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
        repeat(4) {
            login.tap(R.id.next_button)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        login.tap(R.id.sign_up_with_email_button)
        login.type(R.id.email_edit_text, email)
        login.tap(R.id.continue_button)
        await("the password step") { login.screen() is SignUpEnterPasswordScreen }
        login.type(R.id.password_edit_text, password)
        await("the password is accepted") { login.screen()!!.requireView().findViewById<View>(R.id.submit_button)!!.isEnabled }
        login.tap(R.id.submit_button)
        await("the sign-up ends") { login.isFinishing }
        idle()
        val started = generateSequence { shadowOf(login).nextStartedActivity }.toList()
        shadowOf(drawer).receiveResult(welcome, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle()
        return drawer to started
    }

    private fun SshNavigationDrawerActivity.menuItemVisible(id: Int) =
        findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(id).isVisible

    @Test
    fun signUpOpensTheFullAccessScreenOnceAndTheSyncBringsTheTrial() {
        val (drawer, started) = signUp()
        val fullAccess = started.filter { it.component?.className == NavigationPopUpWhenLargeFinishHandlerActivity::class.java.name }
        assertEquals(listOf("CONGRATULATION_SCREEN"), fullAccess.map { it.action })

        await("the sync brings the trial") { storage.isProAccount() }
        await("SFTP and Snippets appear") { drawer.menuItemVisible(R.id.sftp_nav_item) && drawer.menuItemVisible(R.id.snippets_nav_item) }
    }
}
