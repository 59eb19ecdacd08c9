/*
 * Checks that the sign-up email presenter asks the server whether an address is already taken. A
 * proxy view records each view call by name. check feeds one email to the presenter, asks it to
 * check the address, and pumps the main looper until an expected call appears or 10 seconds pass.
 * An unregistered address with surrounding spaces should lead to the next step, and an address
 * registered on the server should lead to the vault setup.
 */
package signin

import android.os.Looper
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.EmailAuthenticationView
import com.server.auditor.ssh.client.presenters.account.SignUpEnterEmailPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SyncApiSettings
import syncserver.SyncServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SignUpEnterEmailPresenterTest {

    @Test
    fun signUpEmailIsCheckedWithTheServer() {
        val server = SyncServer().apply { start(0); register("ada@example.com", "pw") }
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        val calls = mutableListOf<String>()
        // hashCode and equals get identity answers so they are never recorded as view calls. All
        // other calls are appended under a lock because they can arrive off the test thread.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EmailAuthenticationView::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> synchronized(calls) { calls += method.name }
            }
        } as EmailAuthenticationView
        val presenter = SignUpEnterEmailPresenter(1, false, true)
        presenter.attachView(view)

        fun check(email: String, last: String) {
            presenter.onEmailChanged(email)
            presenter.checkSavedEmail()
            val end = System.currentTimeMillis() + 10_000
            // The loop stops as soon as last is recorded, so later calls may still arrive. A
            // timeout does not fail here: it falls through to the final assertion.
            while (synchronized(calls) { last !in calls } && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
        check(" eve@example.com ", "showNextStep")
        // The record is emptied so that the assertion covers what follows the first check.
        calls.clear()
        check("ada@example.com", "navigateToSetupVault")
        server.stop()

        assertEquals(
            listOf("setSaveEnabled", "showHelp", "showHelp", "showWarning", "showEmailError", "showNextStep", "navigateToSetupVault"),
            calls,
        )
    }
}
