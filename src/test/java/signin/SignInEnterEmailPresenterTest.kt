/*
 * Covers the sign-in email step at two levels. First, SignInEnterEmailPresenter with a recording
 * proxy view, showing that a malformed email ends in help text without any server check. Then
 * UsernameEmailChecker against SyncServer, showing how each kind of email is routed to a different
 * callback.
 */
package signin

import android.os.Looper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.EmailAuthenticationView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.presenters.account.SignInEnterEmailPresenter
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signup.UsernameEmailChecker
import sso.CheckEmailHasEnterpriseSSO
import syncserver.SyncServer
import username.CheckUsernameApiRepository
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SignInEnterEmailPresenterTest {

    @Test
    fun malformedEmailIsShownAsHelpWithoutAnyCheck() {
        val calls = mutableListOf<String>()
        // Only HelpItem first arguments are recorded; any other argument is dropped by the safe
        // cast, so a call like setLoading records just its name.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EmailAuthenticationView::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> calls += listOfNotNull(method.name, args?.firstOrNull() as? HelpItem).joinToString(" ")
            }
        } as EmailAuthenticationView
        val presenter = SignInEnterEmailPresenter(1, false, false)
        presenter.attachView(view)
        // Calls made while attaching the view are cleared so only the validation's calls are
        // compared.
        calls.clear()
        // Trimmed, this is "ada@", which has no domain part.
        presenter.onEmailChanged(" ada@ ")
        presenter.onValidateEmail()
        shadowOf(Looper.getMainLooper()).idle()
        // The expected order is setLoading, then a showHelp with no HelpItem argument, then
        // showHelp with the invalid-email help.
        assertEquals(
            listOf("setLoading", "showHelp", "showHelp ${HelpItem.StringRes(R.string.error_enter_valid_email)}"),
            calls,
        )
    }

    @Test
    fun emailCheckRoutesByAccountAndSingleSignOn() = runBlocking {
        // One account with a password, one registered without one whose domain is set up for
        // single sign-on, and no account for the third address.
        val server = SyncServer().apply { start(0); register("ada@example.com", "pw"); register("bob@corp.example"); addSsoDomain("corp.example") }
        // The key provider returns null, so these requests carry no API key.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7) { null }
        val calls = mutableListOf<String>()
        val checker = UsernameEmailChecker(
            CheckUsernameApiRepository(factory, Dispatchers.IO),
            CheckEmailHasEnterpriseSSO(factory, Dispatchers.IO),
            object : UsernameEmailChecker.CheckCallback {
                override fun onValidated() { calls += "no account" }
                override fun navigateNext(passwordRequired: Boolean, username: String) { calls += "next $passwordRequired $username" }
                override fun showError(message: String) { calls += "error $message" }
                override fun showUsernameTaken(username: String) { calls += "taken $username" }
                override fun showServerError(username: String) { calls += "sso $username" }
            },
        )
        // The four emails cover an existing account, a single sign-on domain, an unknown address
        // and a malformed one, and "captcha" is passed along as the token each time.
        listOf("ada@example.com", "bob@corp.example", "eve@example.com", "eve@").forEach { checker.checkUsernameAndEmail(it, "captcha") }
        server.stop()
        // One callback per email, in input order: the existing account needs a password, the
        // single sign-on domain goes to showServerError, the unknown address is reported as
        // validated, and the malformed one gets an error message.
        assertEquals(
            listOf("next true ada@example.com", "sso bob@corp.example", "no account", "error Enter a valid email"),
            calls,
        )
    }
}
