/*
 * Exercises the sign-up presenter over a plaintext gRPC channel to the test login server, then
 * signs the new account in through the login interactor. Sign-up takes two requests. The initial
 * one returns a salt and an identifier, the view turns them and the password into a verifier, and
 * the final request sends that verifier. Each terminal view call records a tagged string and
 * releases a latch. The error-log call only records, so a refusal yields its log line followed by
 * its message. The tests compare these lists for a new account, a wrong and a right password, a
 * duplicate email and an empty captcha token.
 */
package signin

import app.analytics.AvoAnalytics
import app.crypto.EncryptionKeyCrypto
import app.device.MobileDeviceProvider
import app.login.LoginFlowPresenter
import app.login.SignUpPresenter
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
import io.grpc.Status
import io.grpc.okhttp.OkHttpChannelBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.LoginSettings
import syncserver.SyncServer
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignUpPresenterTest {

    private val server = SyncServer().apply { start(0); startLogin(0) }

    @After
    fun stopServer() = server.stop()

    /** Runs both sign-up steps as the sign-up screen does: the verifier is computed from the server's salt. */
    private fun signUp(email: String, password: String, captcha: String = "captcha-token"): List<String> {
        val events = mutableListOf<String>()
        // The first terminal view call releases the latch. Any calls after it still append to
        // events but are not waited for.
        val done = CountDownLatch(1)
        // Each run opens a new plaintext channel and shuts it down with shutdownNow at the end, so
        // no channel carries over between runs.
        val channel = OkHttpChannelBuilder.forTarget(server.loginAddress()).usePlaintext().build()
        val presenter = SignUpPresenter()
        fun end(event: String) { events += event; done.countDown() }
        presenter.start(channel, object : SignUpPresenter.SignUpView {
            override fun showInitialData(salt: String, identifier: String) {
                // The presenter never receives the password. Only the verifier derived from the
                // server's salt and identifier is sent in the final step.
                presenter.submitFinalSignUp(LoginResponseParser().createVerifier(salt, identifier, password.toByteArray()))
            }
            override fun showFinalSuccess() = end("created")
            override fun showUserExists(msg: String) = end("exists $msg")
            override fun showRecaptchaError(msg: String) = end("captcha $msg")
            override fun showSsoError(msg: String) = end("sso $msg")
            override fun showIntegrityError(msg: String) = end("integrity $msg")
            override fun showError(msg: String) = end("error $msg")
            override fun showGenericError() = end("generic")
            override fun showUnknownError() = end("unknown")
            override fun showUnrecognizedError(msg: String) = end("unrecognized $msg")
            // This is not a terminal call: it records the error code and leaves the latch closed,
            // so the show call that follows ends the run.
            override fun logSignUpError(code: String, msg: String) { events += "log $code" }
            override fun showFailure(status: Status) = end("failure ${status.code}")
        })
        // Only the email and the captcha token vary between runs. The default token is non-empty,
        // and an empty token is the case the server refuses.
        presenter.submitInitialSignUp(email, "", captcha, "", true, false)
        // Waits at most 10 seconds. On a timeout the events gathered so far are returned, so a
        // hang shows up as a list that does not match.
        done.await(10, TimeUnit.SECONDS)
        presenter.finish()
        channel.shutdownNow()
        return events
    }

    /**
     * Sign-in goes through the login interactor against the same server, so it checks the account
     * that the sign-up stream created.
     */
    private fun signIn(email: String, password: String): List<String> = signInOnServer(server, email, password)

    @Test
    fun newAccountIsCreatedOverTheSignUpStreamAndSignsIn() {
        assertEquals(listOf("created"), signUp("grace@example.com", "navy cobol 1959"))
        // The wrong password has to fail before the right one succeeds, which shows that the
        // stored verifier accepts only the password used at sign-up.
        assertEquals(listOf("onSignInInvalidCredentials"), signIn("grace@example.com", "navy cobol 1960"))
        assertEquals(listOf("onLoginSuccess"), signIn("grace@example.com", "navy cobol 1959"))
    }

    @Test
    fun serverRefusalsReachTheirOwnViewCalls() {
        // This first sign-up creates the account that the next one collides with.
        signUp("grace@example.com", "navy cobol 1959")
        assertEquals(
            listOf("log SIGNUP_USER_ALREADY_EXISTS", "exists User with this email already exists."),
            signUp("grace@example.com", "other"),
        )
        assertEquals(
            listOf("log SIGNUP_INVALID_RECAPTCHA", "captcha Captcha check failed."),
            signUp("alan@example.com", "enigma", captcha = ""),
        )
    }
}
