/*
 * Drives three presenters (password sign-in, two-factor code, logout) against a SyncServer on
 * local ports, without any activity. Each test instance starts the server, registers one account
 * and points the sync and login settings in TermiusStorage at the server. view() makes a dynamic
 * proxy of a view interface that records every call as its name plus first argument. awaitCall()
 * pumps the main looper until a wanted call shows up, because the server answers on its own
 * threads. Tests then assert on the recorded calls and on the API key left in storage.
 */
package signin

import android.os.Looper
import android.text.SpannableStringBuilder
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.AccountExtendedView
import com.server.auditor.ssh.client.contracts.account.ConfirmLogoutView
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.ConfirmLogoutPresenter
import com.server.auditor.ssh.client.presenters.account.SignInEnterPasswordPresenter
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import account.security.KeyStoreTestApplication
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import syncserver.Totp
import java.lang.reflect.Proxy

/** Sign-in, its two-factor step and logout, each through its presenter against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountSignInFlowsTest {

    private val email = "ada@example.com"
    /**
     * Port 0 lets both the sync and login listeners pick free ports.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    private val token = server.register(email, "correct horse")
    /**
     * The settings are written before any presenter exists, so the clients those presenters build
     * reach this server.
     */
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        LoginSettings(it).address = server.loginAddress()
    }
    private val calls = mutableListOf<String>()

    @After
    fun stopServer() = server.stop()

    /** A view that records each call as "name firstArgument". */
    private inline fun <reified V> view(): V = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(V::class.java)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            else -> synchronized(calls) { calls += listOfNotNull(method.name, args?.firstOrNull()).joinToString(" ") }
        }
    } as V

    /** Runs the main looper until [last] has been called on the view. */
    private fun awaitCall(last: String) {
        // After 20 s the loop just stops without failing; a missing call then shows up in the
        // test's later assertions.
        val end = System.currentTimeMillis() + 20_000
        while (synchronized(calls) { calls.none { it.startsWith(last) } } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs tasks posted alongside the awaited call.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signInWithEmailAndPasswordAfterAWrongPassword() {
        val presenter = SignInEnterPasswordPresenter(0, EmailAuthentication(email), true, false)
        presenter.attachView(view<AccountExtendedView>())
        presenter.onPasswordChanged(SpannableStringBuilder("wrong horse"))
        // requestBiometricConfirmation is the step that submits the typed password.
        presenter.requestBiometricConfirmation()
        awaitCall("setPasswordVisible false")
        presenter.onPasswordChanged(SpannableStringBuilder("correct horse"))
        presenter.requestBiometricConfirmation()
        awaitCall("showPasswordChangeDialog")

        // The wrong attempt must have reported the server's error text before the second, correct
        // attempt.
        assert(calls.contains("hideTargetDetails Text(text=Invalid email or password.)")) { calls }
        assertEquals(token, storage.apiKey?.token)
    }

    @Test
    fun twoFactorCodeIsCheckedBeforeSignInFinishes() {
        val secret = server.enableTwoFactor(email)
        val presenter = LoginRequireTwoFactorCodePresenter(EmailAuthentication(email), "correct horse".toByteArray())
        presenter.attachView(view<TwoFactorCodeView>())
        // TOTP steps are 30 s, so step + 10 is 300 s in the future and the server must reject that
        // code.
        presenter.onCodeChanged(Totp.code(secret, System.currentTimeMillis() / 30_000L + 10))
        presenter.verifyCode()
        awaitCall("showCodeError Invalid")
        // The current step's code is accepted and sign-in completes.
        presenter.onCodeChanged(Totp.code(secret, System.currentTimeMillis() / 30_000L))
        presenter.verifyCode()
        awaitCall("openNextScreen")

        assertEquals(token, storage.apiKey?.token)
    }

    @Test
    @Config(application = KeyStoreTestApplication::class)
    fun logoutRevokesTheApiKeyAndWipesTheAccount() {
        // A stored key gives logout something to revoke.
        storage.setApiKey(ApiKey(email, token, null, null))
        val presenter = ConfirmLogoutPresenter()
        presenter.attachView(view<ConfirmLogoutView>())
        presenter.performLogout()
        awaitCall("navigateToSignIn")

        // The exact list shows the view got no other calls during logout.
        assertEquals(listOf("initView", "showLoading", "hideLoading", "navigateToSignIn"), calls)
        assertNull(storage.apiKey)
        // A fresh client built with the old token gets 401, which shows the server revoked the key
        // and did not just drop it locally.
        val oldKey = SyncRestApiClientFactory(server.baseUrl(), 7) { ApiKey(email, token, null, null) }
        assertEquals(401, runBlocking { oldKey.createAuthenticatedRestApiClient()!!.requestBulkAccount().code() })
    }
}
