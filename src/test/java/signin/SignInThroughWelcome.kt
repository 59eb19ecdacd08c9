/*
 * Drives the welcome flow that the main screen starts, step by step as a user would, until an
 * email sign-in finishes, then hands the login screen's result back to the main screen. Each tap
 * goes through the views of the current navigation fragment and is followed by 600 ms of
 * main-looper time, so page changes and navigation settle before the next step. The steps that
 * wait on the server poll through await, which fails the test if its condition is still false
 * after 20 seconds of wall time.
 */
package signin

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.loginregistration.SignInEnterPasswordScreen
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The welcome that the main screen opens on a first start, walked to an email sign-in; its result goes back to the main screen. */
fun signInThroughWelcome(drawer: SshNavigationDrawerActivity, email: String, password: String) {
    // The welcome intent is kept so that the login screen's result can later be delivered to the
    // main screen as the reply to it.
    val welcome = shadowOf(drawer).nextStartedActivity
    val login = Robolectric.buildActivity(LoginActivity::class.java, welcome).setup().get()
    // This is re-read on every use because navigation replaces the primary fragment after most
    // steps.
    val screen = { (login.supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment).childFragmentManager.primaryNavigationFragment!! }
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(done())
    }
    fun tap(id: Int) {
        screen().requireView().findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }
    // Four next taps move past the welcome pages, and only then do the continue and email choices
    // appear.
    repeat(4) { tap(R.id.next_button) }
    tap(R.id.continue_button)
    tap(R.id.sign_in_with_email_button)
    screen().requireView().findViewById<EditText>(R.id.email_edit_text)!!.setText(email)
    tap(R.id.continue_button)
    await { screen() is SignInEnterPasswordScreen }
    screen().requireView().findViewById<EditText>(R.id.password_edit_text)!!.setText(password)
    tap(R.id.biometric_button)
    await { login.isFinishing }
    // The main screen receives the login screen's result code and intent as the answer to the
    // welcome intent, and draining the looper lets the main screen act on them before this
    // returns.
    shadowOf(drawer).receiveResult(welcome, shadowOf(login).resultCode, shadowOf(login).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
}
