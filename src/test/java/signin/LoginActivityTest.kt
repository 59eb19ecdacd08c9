/*
 * Runs whole activities under Robolectric the way a first launch does: SplashScreenActivity starts
 * SshNavigationDrawerActivity, which starts LoginActivity when no account is stored, each built
 * from the intent the previous one started. A SyncServer on local ports answers sign-in and
 * sign-up. screen() finds the current fragment inside either navigation host, tap() and type() act
 * on that fragment's views and then idle the looper, and await() polls for up to 20 s and fails if
 * the condition never holds. Tests assert on the activity result code and on the API key left in
 * storage.
 */
package signin

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.loginregistration.SignInChooserScreen
import com.server.auditor.ssh.client.fragments.loginregistration.SignInEnterEmailScreen
import com.server.auditor.ssh.client.fragments.loginregistration.SignInEnterPasswordScreen
import com.server.auditor.ssh.client.fragments.loginregistration.SignUpChooserScreen
import com.server.auditor.ssh.client.fragments.loginregistration.SignUpEnterEmailScreen
import com.server.auditor.ssh.client.fragments.loginregistration.SignUpEnterPasswordScreen
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.onboarding.WelcomeScreen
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
import syncserver.Totp
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeProtectedActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.navigation.totp.LoginRequireTwoFactorCode
import com.server.auditor.ssh.client.navigation.MasterPasswordEnterEmailScreen
import com.server.auditor.ssh.client.navigation.account.MasterPasswordEnterPasswordScreen
import java.time.Duration

/** The sign-in screen as a new user meets it: opened by the main screen on first launch. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val email = "ada@example.com"
    /**
     * Each test instance starts its own server and registers one account, so tests do not share
     * server state.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    private val token = server.register(email, "correct horse")
    /**
     * The settings must point at the server before any activity is built.
     */
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
    }

    @After
    fun stopServer() = server.stop()

    /** The welcome flow that the main screen opens on the first launch. */
    private fun openWelcome(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The drawer is built from the intent the splash actually started, so the chain matches a
        // real launch.
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // With no API key stored, the drawer's first action is starting LoginActivity.
        val welcome = shadowOf(drawer).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, welcome.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, welcome).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The current screen of the login flow or of the master password flow (their nav hosts' ids differ). */
    private fun FragmentActivity.screen(): Fragment? =
        ((supportFragmentManager.findFragmentById(R.id.navigation_container)
            ?: supportFragmentManager.findFragmentById(R.id.main_navigation_container)) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Idles the main looper until [done] holds (the stand-in server answers on its own threads). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // Checking once more after the loop turns a timeout into a test failure.
        assertTrue(done())
    }

    private fun FragmentActivity.tap(id: Int) {
        // requireView throws if the current screen has no view yet, which fails the test at the
        // step that caused it.
        screen()!!.requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun FragmentActivity.type(id: Int, text: String) {
        screen()!!.requireView().findViewById<EditText>(id)!!.setText(text)
        idle()
    }

    /** The sign-in chooser through the email step to the password step. */
    private fun LoginActivity.enterEmail() {
        tap(R.id.sign_in_with_email_button)
        assertTrue(screen() is SignInEnterEmailScreen)
        type(R.id.email_edit_text, email)
        tap(R.id.continue_button)
        await { screen() is SignInEnterPasswordScreen }
    }

    /** Through the welcome carousel's four slides to the sign-up chooser. */
    private fun openSignUpChooser(): LoginActivity {
        val login = openWelcome()
        assertTrue(login.screen() is WelcomeScreen)
        // Each slide change posts delayed work, so the clock is advanced 600 ms after every tap;
        // four taps pass all four slides.
        repeat(4) {
            login.tap(R.id.next_button)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        assertTrue(login.screen() is SignUpChooserScreen)
        return login
    }

    /** Through the sign-up chooser to the sign-in chooser. */
    private fun openSignInChooser(): LoginActivity {
        val login = openSignUpChooser()
        // The sign-up chooser's continue button leads to the sign-in chooser.
        login.tap(R.id.continue_button)
        assertTrue(login.screen() is SignInChooserScreen)
        return login
    }

    @Test
    fun carouselLeadsToTheChooserAndEmailSignInEndsWithResultOne() {
        val login = openSignInChooser()
        login.enterEmail()

        login.type(R.id.password_edit_text, "correct horse")
        // On this screen the biometric button is the one that submits the password.
        login.tap(R.id.biometric_button)
        await { login.isFinishing }
        // 1 is the result code this flow finishes with after a password sign-in.
        assertEquals(1, shadowOf(login).resultCode)
        assertEquals(token, storage.apiKey?.token)
    }

    @Test
    fun signUpWithEmailAndPasswordCreatesTheAccountAndSignsIn() {
        val login = openSignUpChooser()
        login.tap(R.id.sign_up_with_email_button)
        assertTrue(login.screen() is SignUpEnterEmailScreen)
        login.type(R.id.email_edit_text, "grace@example.com")
        login.tap(R.id.continue_button)
        await { login.screen() is SignUpEnterPasswordScreen }

        login.type(R.id.password_edit_text, "navy cobol compiler 1959")
        // The submit button enables only once the typed password has been checked asynchronously,
        // so it is awaited before tapping.
        await { login.screen()!!.requireView().findViewById<View>(R.id.submit_button)!!.isEnabled }
        login.tap(R.id.submit_button)
        await { login.isFinishing }
        // Sign-up finishes with 3, unlike sign-in's 1.
        assertEquals(3, shadowOf(login).resultCode)
        // The stand-in signed the new account in with the password it was just given.
        assertEquals("grace@example.com", storage.apiKey?.username)
        assertTrue(storage.isLoggedIn)
    }

    @Test
    fun backOnTheFirstSlideLeavesTheWelcomeWithResultTwelve() {
        val login = openWelcome()
        // Back on the first slide finishes the activity with code 12 and does not go to an earlier
        // screen.
        login.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(login.isFinishing)
        assertEquals(12, shadowOf(login).resultCode)
    }

    @Test
    fun twoFactorAccountSignsInWithItsAuthenticatorCode() {
        val secret = server.enableTwoFactor(email)
        val login = openSignInChooser()
        login.enterEmail()
        login.type(R.id.password_edit_text, "correct horse")
        login.tap(R.id.biometric_button)
        // With two-factor enabled, the correct password leads to the code screen instead of
        // finishing.
        await { login.screen() is LoginRequireTwoFactorCode }

        // The code for the current 30 s step of the account's secret.
        login.type(R.id.totp_2fa_code_input_field, Totp.code(secret, System.currentTimeMillis() / 30_000L))
        login.tap(R.id.submit)
        await { login.isFinishing }
        assertEquals(1, shadowOf(login).resultCode)
        assertEquals(token, storage.apiKey?.token)
    }

    @Test
    fun syncRefusedWithA401OpensTheMasterPasswordFlow() {
        // The server never issued this token, so the first sync is refused with 401.
        storage.setApiKey(ApiKey(email, "a key the server revoked", null, null))
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // The network comes back: the main screen syncs, and the server refuses the key.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        )
        var started: Intent? = null
        await {
            // nextStartedActivity removes the intent from the queue, so the first one found is
            // kept across polls.
            started = started ?: shadowOf(drawer).nextStartedActivity
            started?.component?.className == NavigationPopUpWhenLargeProtectedActivity::class.java.name
        }
        // The protected activity is told which flow to run through the intent's action.
        assertEquals("masterPasswordFlow", started!!.action)

        // The flow asks for the account's password again; the right one signs the account back in.
        val flow = Robolectric.buildActivity(NavigationPopUpWhenLargeProtectedActivity::class.java, started).setup().get()
        idle()
        assertTrue(flow.screen() is MasterPasswordEnterEmailScreen)
        // The email step is prefilled with the stored key's username.
        assertEquals(email, flow.screen()!!.requireView().findViewById<EditText>(R.id.email_edit_text)!!.text.toString())
        flow.tap(R.id.next_button)
        await { flow.screen() is MasterPasswordEnterPasswordScreen }
        flow.type(R.id.password_edit_text, "correct horse")
        flow.tap(R.id.continue_button)
        await { flow.isFinishing }
        // Entering the right password again finishes the flow with 1 and stores a working token.
        assertEquals(1, shadowOf(flow).resultCode)
        assertEquals(token, storage.apiKey?.token)
    }
}
