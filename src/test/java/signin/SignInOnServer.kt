/*
 * Signs an email account in against the test server without any screens and reports which login
 * callbacks fired. It points the shared storage's login address at the server, builds the app's
 * login interactor from real repositories over one REST client factory, and calls login once. The
 * callbacks object is a dynamic proxy that appends each invoked method's name to a list, in call
 * order. Callers compare that list, for example a single onLoginSuccess or a single
 * onSignInInvalidCredentials. The login runs inside runBlocking with an unconfined coroutine
 * scope, and the list is returned once login returns.
 */
package signin

import app.analytics.AvoAnalytics
import app.crypto.EncryptionKeyCrypto
import app.device.MobileDeviceProvider
import app.login.LoginFlowPresenter
import app.sync.AppApiKeyRepository
import app.sync.BulkAccountRepository
import app.sync.LoginErrorMapper
import app.sync.LoginResponseParser
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import interactors.LoginInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.robolectric.RuntimeEnvironment
import settings.LoginSettings
import syncserver.SyncServer
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

/** A sign-in over the stand-in's login stream with the app's LoginInteractor: the callbacks it got, by name. */
fun signInOnServer(server: SyncServer, email: String, password: String): List<String> = runBlocking {
    val storage = TermiusStorage.getInstance()
    val factory = SyncRestApiClientFactory(server.baseUrl(), 7) { storage.apiKey }
    // The address goes into the shared storage before the interactor is created, and the
    // interactor is later given its own LoginSettings over that same storage.
    LoginSettings(storage).address = server.loginAddress()
    val events = mutableListOf<String>()
    // Every call on the callbacks interface only appends the method's name and ignores the
    // arguments, so the result shows which callbacks ran and in what order, not what data they
    // carried.
    val callbacks = Proxy.newProxyInstance(LoginInteractor::class.java.classLoader, arrayOf(LoginInteractor.LoginInteractorCallbacks::class.java)) { _, method, _ ->
        events += method.name
    } as LoginInteractor.LoginInteractorCallbacks
    // The sync helper's last argument runs each task it is handed right away on the calling thread
    // instead of queuing it.
    LoginInteractor(
        LoginFlowPresenter(),
        BulkAccountRepository(factory, Dispatchers.IO, Json { ignoreUnknownKeys = true }),
        LoginResponseParser(),
        LoginErrorMapper(EncryptionKeyCrypto.Factory()),
        MobileDeviceProvider(MobileDeviceHelper(RuntimeEnvironment.getApplication()), storage.keyValueStorage),
        AppApiKeyRepository(storage),
        {},
        SyncServiceHelper(factory, Executors.newSingleThreadExecutor()) { it.run() },
        storage,
        LoginSettings(storage),
        AvoAnalytics.getInstance(),
        CoroutineScope(Dispatchers.Unconfined),
        callbacks,
    ).login(EmailAuthentication(email), password.toByteArray())
    events
}
