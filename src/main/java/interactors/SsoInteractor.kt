package interactors

import app.analytics.AvoAnalytics
import app.login.SignUpPresenter
import app.sync.LoginResponseParser
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.SecurityToken
import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.okhttp.OkHttpChannelBuilder
import settings.LoginSettings

/**
 * Creates an account over the sync server's sign-up stream: the initial request names the email
 * with the proof of a human (reCAPTCHA or Play Integrity token, or the provider's Firebase token),
 * the server answers with the salt and the SRP identity, and the final request carries the
 * password verifier (the password itself never leaves the device). Every outcome reaches
 * [callbacks], from the stream's threads.
 */
class SsoInteractor(
    private val workflow: SignUpPresenter,
    private val responseParser: LoginResponseParser,
    private val analytics: AvoAnalytics,
    private val callbacks: Callbacks,
    private val loginSettings: LoginSettings = LoginSettings(TermiusStorage.getInstance()),
) : SignUpPresenter.SignUpView {

    interface Callbacks {
        fun onRequestStarted()
        /** The account exists: the password step goes on with it. */
        fun trackTrialAndSignUp()
        fun showEmailError(message: String)
        fun showErrorMessage(message: String)
        /** The integrity check failed; the screen asks for a reCAPTCHA token instead. */
        fun showFinish(message: String)
        fun showDetailsMessage(details: String)
        fun showSyncMessage(message: String)
        fun showFailure(message: String)
        fun showOfflineError(message: String)
        fun showErrorCode(code: Int?)
        fun showCancelled()
        fun showGenericError()
        fun resetViewState()
        fun reloadViewState()
        fun hideErrorState()
        fun showRetry()
        fun showIdleState()
        fun showSuccessState()
    }

    private var channel: ManagedChannel? = null
    private var password = ByteArray(0)

    /** Starts the sign-up of [authentication]; [password] is wiped once the stream has ended. */
    fun signUp(authentication: AuthenticationModel, password: ByteArray, signUpFlow: Boolean) {
        end()
        this.password = password
        val token = (authentication as? EmailAuthentication)?.token
        val newChannel = try {
            OkHttpChannelBuilder.forTarget(loginSettings.address).usePlaintext().build()
        } catch (e: IllegalArgumentException) {
            callbacks.showOfflineError(e.message.orEmpty())
            return
        }
        channel = newChannel
        if (signUpFlow) {
            analytics.trackRegistrationOpened()
        }
        callbacks.onRequestStarted()
        workflow.start(newChannel, this)
        workflow.submitInitialSignUp(
            authentication.email,
            (authentication as? FirebaseSingleSignOnAuthentication)?.token.orEmpty(),
            (token as? SecurityToken.ReCaptchaToken)?.value.orEmpty(),
            (token as? SecurityToken.PlayIntegrityToken)?.value.orEmpty(),
            true,
            false,
        )
    }

    private fun end() {
        workflow.finish()
        workflow.detachView()
        channel?.shutdownNow()
        channel = null
        password.fill(0)
    }

    override fun showInitialData(salt: String, identifier: String) {
        workflow.submitFinalSignUp(responseParser.createVerifier(salt, identifier, password))
    }

    override fun showFinalSuccess() {
        end()
        callbacks.trackTrialAndSignUp()
    }

    override fun showUserExists(msg: String) = ended { showEmailError(msg) }

    override fun showRecaptchaError(msg: String) = ended { showErrorMessage(msg) }

    override fun showSsoError(msg: String) = ended { showDetailsMessage(msg) }

    override fun showIntegrityError(msg: String) = ended { showFinish(msg) }

    override fun showError(msg: String) = ended { showSyncMessage(msg) }

    override fun showGenericError() = ended { showGenericError() }

    override fun showUnknownError() = ended { showCancelled() }

    override fun showUnrecognizedError(msg: String) = ended { showFailure(msg) }

    override fun logSignUpError(code: String, msg: String) {
        analytics.trackLoginError("$code: $msg")
    }

    override fun showFailure(status: Status) = ended {
        if (status.code == Status.Code.UNAVAILABLE) {
            showOfflineError(status.description.orEmpty())
        } else {
            showErrorCode(status.code.value())
        }
    }

    private fun ended(call: Callbacks.() -> Unit) {
        end()
        callbacks.call()
    }
}
