/*
 * Runs the two-factor flows against a SyncServer that is created with each test instance and
 * stopped after each test. Every request goes through one client factory whose ApiKey carries the
 * token the server issued at registration. The enable and disable flows report through one shared
 * callback object that appends each event as a string to calls, so the assertions check both which
 * events happened and their order. The local enabled flag lives in a KeyValueRepository under
 * "settingsTwoFactorEnabled", and the enable and disable steps must run in the order written.
 */
package app.account

import app.di.KeyValueRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import interactors.EnterPhoneNumberInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.TwoFactorRegistrar
import sync.auth.TwoFactorApi
import sync.auth.TwoFactorRepository
import syncserver.SyncServer
import syncserver.Totp

@RunWith(RobolectricTestRunner::class)
class TwoFactorTest {

    private val server = SyncServer().apply { start(0) }
    /**
     * The lambda reads token only when it is invoked, not when the factory is built, so it sees
     * the value set on the property declared below once construction has finished.
     */
    private val factory = SyncRestApiClientFactory(server.baseUrl(), 7) {
        ApiKey("ada@example.com", token, null, null)
    }
    private val token = server.register("ada@example.com")
    private val settings = KeyValueRepository(RuntimeEnvironment.getApplication(), "two_factor_test")
    private val calls = mutableListOf<String>()

    /**
     * One object implements both callback interfaces, so events from enabling and disabling all
     * land in the same list in the order they happen.
     */
    private val callback = object : TwoFactorEnabler.Callback, TwoFactorDisabler.Callback {
        override fun onTwoFactorEnabled() { calls += "enabled" }
        override fun onSetupRequired() { calls += "setup" }
        override fun onTwoFactorDisabled() { calls += "disabled" }
        override fun onReauthRequired() { calls += "reauth" }
        override fun onError(message: String) { calls += "error $message" }
        override fun onAuthFailed() { calls += "auth failed" }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The TOTP step is the current time in milliseconds divided by 30_000, which makes one step
     * per 30 seconds. For example, 95_000 ms gives step 3, and any time up to 119_999 ms also
     * gives step 3.
     */
    private fun currentCode(secret: String) = Totp.code(secret, System.currentTimeMillis() / 30_000L)

    @Test
    fun totpIsRegisteredEnabledAndDisabledWithTheLocalFlagFollowing() = runBlocking {
        val registered = TwoFactorRegistrar(factory, Dispatchers.IO).registerTotp()
        // If registration did not succeed, the cast throws and the test fails at this line.
        val secret = (registered as TwoFactorRegistrar.RegisterResult.Success).secureToken
        val repository = TwoFactorRepository(factory, Dispatchers.IO)

        // "abc" is not a valid code, so the only event is an error, and the flag stays unset.
        TwoFactorEnabler(repository, settings, callback).enableTwoFactor("abc", "security-token")
        assertEquals(listOf("error Invalid authentication code."), calls)
        assertFalse(settings.getBoolean("settingsTwoFactorEnabled", false))

        TwoFactorEnabler(repository, settings, callback).enableTwoFactor(currentCode(secret), "security-token")
        assertTrue(settings.getBoolean("settingsTwoFactorEnabled", false))

        // The first disable call passes an empty security token and is expected to report "auth
        // failed". The second call, with the token, disables two-factor.
        TwoFactorDisabler(repository, settings, callback).disableTwoFactor(currentCode(secret), "")
        TwoFactorDisabler(repository, settings, callback).disableTwoFactor(currentCode(secret), "security-token")
        // drop(1) skips the error recorded by the rejected code earlier, leaving only the events
        // from the later calls.
        assertEquals(listOf("enabled", "auth failed", "disabled"), calls.drop(1))
        // The default here is true, so reading false shows that disabling actually wrote false
        // rather than leaving the key missing.
        assertFalse(settings.getBoolean("settingsTwoFactorEnabled", true))
    }

    @Test
    fun phoneNumberIsRegisteredOrItsErrorShown() = runBlocking {
        // This callback appends to the same calls list. Each test gets a new instance, so the list
        // starts empty here.
        val interactor = EnterPhoneNumberInteractor(TwoFactorApi(factory, Dispatchers.IO), object : EnterPhoneNumberInteractor.Callback {
            override fun resendCode(token: String) { calls += "sent $token" }
            override fun showError(message: String) { calls += "error $message" }
            override fun hideLoading() { calls += "hide" }
            override fun goBack() { calls += "back" }
        })
        interactor.submitPhoneNumber("+15550100", "security-token")
        interactor.submitPhoneNumber("not a phone", "security-token")
        // A valid number triggers resendCode with the security token, and an invalid one shows the
        // error message. Neither hide nor back appears in the expected events.
        assertEquals(listOf("sent security-token", "error Enter a valid phone number."), calls)
    }
}
