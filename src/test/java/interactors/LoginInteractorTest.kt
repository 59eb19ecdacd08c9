/*
 * Runs LoginInteractor against an in-process SyncServer, with real repositories, the app's storage
 * and login settings pointed at that server. Each call to login wires a fresh interactor and
 * blocks until it returns. The Recorder turns every callback into a short string in events. Tests
 * then assert the exact order of outcomes and what storage holds as the api key.
 */
package interactors

import app.analytics.AvoAnalytics
import app.device.MobileDeviceProvider
import app.login.LoginFlowPresenter
import app.sync.AppApiKeyRepository
import app.sync.BulkAccountRepository
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser
import app.crypto.EncryptionKeyCrypto
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.LoginSettings
import syncserver.SyncServer
import syncserver.Totp
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class LoginInteractorTest {

    private val email = "ada@example.com"
    /**
     * Both server endpoints start when the test instance is built, and stopServer shuts them down
     * after each test.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    /**
     * register returns the token that a correct sign-in is expected to store as the api key.
     */
    private val token = server.register(email, "correct horse")
    /**
     * The storage singleton is shared, and wrongPasswordIsInvalidCredentials relies on it holding
     * no api key at the start.
     */
    private val storage = TermiusStorage.getInstance()
    private val events = mutableListOf<String>()

    @After
    fun stopServer() = server.stop()

    /**
     * runBlocking waits for login to return. The Unconfined scope passed to the interactor starts
     * launched work on the calling thread, and the executor lambda runs tasks inline.
     */
    private fun login(password: String, code: String? = null) = runBlocking {
        // The lambda reads storage.apiKey each time it is called, so requests made after a
        // successful sign-in see the new key.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7) { storage.apiKey }
        val context = RuntimeEnvironment.getApplication()
        // Points login requests at the test server before the interactor is built.
        LoginSettings(storage).address = server.loginAddress()
        // The wipe callback records "wiped". No test expects that entry, so any wipe would break
        // the events assertions.
        LoginInteractor(
            LoginFlowPresenter(),
            BulkAccountRepository(factory, Dispatchers.IO, Json { ignoreUnknownKeys = true }),
            LoginResponseParser(),
            LoginErrorMapper(EncryptionKeyCrypto.Factory()),
            MobileDeviceProvider(MobileDeviceHelper(context), storage.keyValueStorage),
            AppApiKeyRepository(storage),
            { events += "wiped" },
            SyncServiceHelper(factory, Executors.newSingleThreadExecutor()) { it.run() },
            storage,
            LoginSettings(storage),
            AvoAnalytics.getInstance(),
            CoroutineScope(Dispatchers.Unconfined),
            Recorder(),
        ).login(EmailAuthentication(email, code = code), password.toByteArray())
    }

    @Test
    fun signInStoresTheIssuedApiKey() {
        login("correct horse")
        // "success true" means onLoginSuccess was called with needsInitialSync set to true.
        assertEquals(listOf("success true"), events)
        assertEquals(token, storage.apiKey?.token)
        assertEquals(email, storage.apiKey?.username)
    }

    @Test
    fun wrongPasswordIsInvalidCredentials() {
        login("wrong horse")
        // The server's message reaches onSignInInvalidCredentials unchanged, and no api key is
        // stored.
        assertEquals(listOf("invalid credentials Invalid email or password."), events)
        assertNull(storage.apiKey)
    }

    @Test
    fun twoFactorCodeIsAskedForThenChecked() {
        // enableTwoFactor returns the secret that code uses to compute time-based codes.
        val secret = server.enableTwoFactor(email)
        // First attempt without a code: the server asks for one.
        login("correct horse")
        // A code 10 steps (300 seconds) ahead of now is rejected.
        login("correct horse", code = code(secret, 10))
        // The code for the current step is accepted and the sign-in succeeds.
        login("correct horse", code = code(secret, 0))
        assertEquals(
            listOf(
                "authy [Two-factor authentication code is required.]",
                "authy [Invalid two-factor authentication code.]",
                "success true",
            ),
            events,
        )
    }

    /** The code [steps] 30-second steps from now. */
    private fun code(secret: String, steps: Long) = Totp.code(secret, System.currentTimeMillis() / 30_000L + steps)

    /**
     * An inner class, so every callback appends to this test's events. Each outcome gets its own
     * prefix, which keeps the assertions unambiguous.
     */
    private inner class Recorder : LoginInteractor.LoginInteractorCallbacks {
        override fun onLoginSuccess(needsInitialSync: Boolean) { events += "success $needsInitialSync" }
        override fun onSecondFactorRequired(details: String) { events += "second factor $details" }
        override fun onAuthyTokenError(error: AuthyTokenErrorModel) { events += "authy ${error.authyErrors}" }
        override fun onSignInInvalidCredentials(message: String) { events += "invalid credentials $message" }
        override fun onAuthBlocked(remainingSeconds: Int?) { events += "blocked $remainingSeconds" }
        override fun onMinimalVersionError(error: MinimalVersionErrorModel) { events += "minimal version" }
        override fun onAppOutdated(message: String) { events += "outdated $message" }
        override fun onUserScheduledToDelete(message: String) { events += "scheduled to delete" }
        override fun onLoginError(details: String) { events += "error $details" }
        override fun onKeyGenerationFail(message: String) { events += "key generation" }
        override fun onTeamSsoRequired() { events += "team sso" }
        override fun onClientNotAgreeServerPublicData() { events += "server proof" }
        override fun onCannotInitializeClientSession() { events += "no session" }
        override fun onNetworkError() { events += "network" }
        override fun onLoginFailed() { events += "failed" }
        override fun onSignInUnexpectedError() { events += "unexpected" }
    }
}
