/*
 * Opens a plaintext gRPC channel per attempt, registers StreamCallbacks with the presenter and
 * sends the initial request. Those callbacks send the final request, check the server's proof and
 * settle one CompletableDeferred that login awaits with a timeout. The presenter, parser session
 * and channel are torn down in finally before anything is reported. A failure goes through report;
 * a success goes to finishLogin, which stores the key, checks it with a bulk-account request and
 * starts sync. Every callback runs through deliver on scope, and the secondary constructor adapts
 * the sign-up screen's Callbacks through SignUpCallbacks.
 */
package interactors

import account.BulkAccountData
import account.LoginCallbacks
import account.PersonalKeySetData
import app.accounts.AccountAccessStore
import app.analytics.AvoAnalytics
import app.device.MobileDeviceProvider
import app.di.ServiceLocator
import app.login.LoginFlowPresenter
import app.sync.AppApiKeyRepository
import app.sync.BulkAccountRepository
import app.sync.BulkAccountRepository.BulkAccountResult
import app.sync.LoginErrorMapper
import app.sync.LoginErrorMapper.LoginFailure
import app.sync.LoginResponseParser
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.okhttp.OkHttpChannelBuilder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import settings.LoginSettings
import java.util.concurrent.TimeUnit

/**
 * Signs the user in over the sync server's login stream (SRP-6a: the password never leaves the
 * device). On success the issued API key is stored, checked against the sync API with a bulk
 * account request and a full sync is started; every outcome reaches [callbacks] on [scope].
 * [startupTracker] wipes the data of another account signed in before (AnalyticsStartupTracker's
 * trackStartup).
 */
class LoginInteractor(
    private val loginFlowPresenter: LoginFlowPresenter,
    private val loginApiHelper: BulkAccountRepository,
    private val loginResponseParser: LoginResponseParser,
    private val loginErrorMapper: LoginErrorMapper,
    private val mobileDeviceProvider: MobileDeviceProvider,
    private val appApiKeyRepository: AppApiKeyRepository,
    private val startupTracker: () -> Unit,
    private val syncServiceHelper: SyncServiceHelper,
    private val termiusStorage: AppStorage,
    private val loginSettings: LoginSettings,
    private val analytics: AvoAnalytics,
    private val scope: CoroutineScope,
    private val callbacks: LoginInteractorCallbacks,
) {

    /**
     * report maps each LoginFailure to exactly one of these methods. finishLogin uses only
     * onLoginSuccess, onAppOutdated, onNetworkError, onLoginFailed and onSignInUnexpectedError.
     * Each call arrives through deliver, so it runs on a coroutine of scope rather than in the
     * caller's frame.
     */
    interface LoginInteractorCallbacks {
        /**
         * True when no API key was stored before or the stored key had another username; false
         * when the same username signs in again.
         */
        fun onLoginSuccess(needsInitialSync: Boolean)
        fun onSecondFactorRequired(details: String)
        fun onAuthyTokenError(error: AuthyTokenErrorModel)
        fun onSignInInvalidCredentials(message: String)
        fun onAuthBlocked(remainingSeconds: Int?)
        fun onMinimalVersionError(error: MinimalVersionErrorModel)
        fun onAppOutdated(message: String)
        fun onUserScheduledToDelete(message: String)
        fun onLoginError(details: String)
        fun onKeyGenerationFail(message: String)
        fun onTeamSsoRequired()
        fun onClientNotAgreeServerPublicData()
        fun onCannotInitializeClientSession()
        fun onNetworkError()
        fun onLoginFailed()
        fun onSignInUnexpectedError()
    }

    /**
     * The sign-up password step's view of the sign-in that follows a new account; it hears the
     * outcomes through [SignUpCallbacks].
     */
    interface Callbacks {
        fun onPasswordSubmitted(trialMode: Boolean)
        fun showPasswordError(message: String)
        fun showDetailsError(details: String)
        fun showWarningMessage(message: String)
        fun showMinimalVersionError(error: MinimalVersionErrorModel)
        fun showAuthyError(error: AuthyTokenErrorModel)
        fun showNetworkError()
        fun showGenericError()
    }

    /**
     * Takes the sign-up step's Callbacks and wraps them in SignUpCallbacks, so the same flow
     * serves both screens; termiusStorage goes both to the class and to the adapter that reads the
     * account type.
     */
    constructor(
        loginFlowPresenter: LoginFlowPresenter,
        loginApiHelper: BulkAccountRepository,
        loginResponseParser: LoginResponseParser,
        loginErrorMapper: LoginErrorMapper,
        mobileDeviceProvider: MobileDeviceProvider,
        appApiKeyRepository: AppApiKeyRepository,
        startupTracker: () -> Unit,
        syncServiceHelper: SyncServiceHelper,
        termiusStorage: AppStorage,
        loginSettings: LoginSettings,
        analytics: AvoAnalytics,
        scope: CoroutineScope,
        callbacks: Callbacks,
    ) : this(
        loginFlowPresenter, loginApiHelper, loginResponseParser, loginErrorMapper, mobileDeviceProvider,
        appApiKeyRepository, startupTracker, syncServiceHelper, termiusStorage, loginSettings, analytics, scope,
        SignUpCallbacks(callbacks, termiusStorage),
    )

    /** Hands the sign-in outcomes to the sign-up step: success with whether the account is on its trial. */
    private class SignUpCallbacks(
        private val callbacks: Callbacks,
        private val storage: AppStorage,
    ) : LoginInteractorCallbacks {
        // The account type is read at the moment of success; only the exact string "Trial" gives
        // true.
        override fun onLoginSuccess(needsInitialSync: Boolean) =
            callbacks.onPasswordSubmitted(storage.accountUserType == "Trial")
        override fun onSecondFactorRequired(details: String) = callbacks.showDetailsError(details)
        override fun onAuthyTokenError(error: AuthyTokenErrorModel) = callbacks.showAuthyError(error)
        override fun onSignInInvalidCredentials(message: String) = callbacks.showPasswordError(message)
        // The remaining seconds of a block are dropped, and this screen shows such failures only
        // as the generic error.
        override fun onAuthBlocked(remainingSeconds: Int?) = callbacks.showGenericError()
        override fun onMinimalVersionError(error: MinimalVersionErrorModel) = callbacks.showMinimalVersionError(error)
        override fun onAppOutdated(message: String) = callbacks.showWarningMessage(message)
        override fun onUserScheduledToDelete(message: String) = callbacks.showWarningMessage(message)
        override fun onLoginError(details: String) = callbacks.showDetailsError(details)
        override fun onKeyGenerationFail(message: String) = callbacks.showDetailsError(message)
        override fun onTeamSsoRequired() = callbacks.showGenericError()
        override fun onClientNotAgreeServerPublicData() = callbacks.showGenericError()
        // On the sign-up screen, failing to build the channel looks the same as a network error.
        override fun onCannotInitializeClientSession() = callbacks.showNetworkError()
        override fun onNetworkError() = callbacks.showNetworkError()
        override fun onLoginFailed() = callbacks.showGenericError()
        override fun onSignInUnexpectedError() = callbacks.showGenericError()
    }

    /**
     * The single value the stream callbacks settle. A success carries the API key built from the
     * final response and the bulk account data that finishLogin stores.
     */
    private sealed class Outcome {
        data class Success(val apiKey: ApiKey, val bulkAccount: BulkAccountData) : Outcome()
        data class Failure(val failure: LoginFailure) : Outcome()
    }

    /**
     * Runs one attempt from channel creation to the delivered outcome. The outcome is acted on
     * only after the stream and channel are closed.
     */
    suspend fun login(authenticationModel: AuthenticationModel, password: ByteArray) {
        val email = authenticationModel.email
        val outcome = CompletableDeferred<Outcome>()
        // The builder rejects an address it cannot parse with IllegalArgumentException; the
        // attempt then ends before any request, reported as CannotInitializeClientSession.
        val channel: ManagedChannel = try {
            OkHttpChannelBuilder.forTarget(loginSettings.address).usePlaintext().build()
        } catch (e: IllegalArgumentException) {
            report(LoginFailure.CannotInitializeClientSession)
            return
        }
        val result = try {
            // The presenter gets its callbacks before the initial request is sent.
            loginFlowPresenter.start(channel, StreamCallbacks(email, password, outcome))
            val device = mobileDeviceProvider.createMobileDevice()
            // An e-mail sign-in passes its code and an SSO sign-in its token; the field of the
            // other kind becomes an empty string, and the fourth argument is always empty.
            loginFlowPresenter.sendInitialRequest(
                email,
                (authenticationModel as? EmailAuthentication)?.code.orEmpty(),
                (authenticationModel as? FirebaseSingleSignOnAuthentication)?.token.orEmpty(),
                "",
                device.name,
                device.subName,
                device.token,
                device.osVersion,
                device.appVersion,
                device.pushToken,
            )
            // If no terminal callback settles the outcome within TIMEOUT_MILLIS (30 s), the
            // attempt counts as a network error.
            withTimeoutOrNull(TIMEOUT_MILLIS) { outcome.await() }
                ?: Outcome.Failure(LoginFailure.NetworkError)
        } finally {
            // Runs on success, timeout or cancellation alike: it ends the stream, drops the
            // parser's session state and waits at most one second for the channel to stop.
            loginFlowPresenter.finish()
            loginResponseParser.clearSession()
            channel.shutdownNow().awaitTermination(1, TimeUnit.SECONDS)
        }
        // Reporting happens after teardown, so no callback sees a live stream.
        when (result) {
            is Outcome.Failure -> report(result.failure)
            is Outcome.Success -> finishLogin(result.apiKey, result.bulkAccount)
        }
    }

    private suspend fun finishLogin(apiKey: ApiKey, bulkAccount: BulkAccountData) {
        val previous = appApiKeyRepository.getApiKey()
        // Example: a stored key for user a and a new key for user b give true. No stored key gives
        // false here, but the checks below still count previous == null as a new sign-in.
        val otherAccount = previous != null && previous.username != apiKey.username
        if (otherAccount) {
            // the data of the account signed in before must not mix with the new one
            startupTracker()
        }
        // The new key replaces the stored one before the bulk-account check; if the check fails,
        // the key is cleared again below.
        appApiKeyRepository.saveApiKey(apiKey)
        when (val check = loginApiHelper.fetchBulkAccount()) {
            is BulkAccountResult.Success -> {
                // A new sign-in turns sync on (the account screen's switch); a re-entered password keeps the choice.
                if (previous == null || otherAccount) termiusStorage.setSyncEnabled(true)
                // The account screen's plan and its period come from the first access object.
                AccountAccessStore(ServiceLocator.keyStore).saveAccessObjects(bulkAccount.accessObjects)
                syncServiceHelper.startFullSync()
                // The drawer's bell and the notification list show the signed-in account's notifications.
                ServiceLocator.notificationsInteractor.refresh()
                // Passes the same new-sign-in test that decided the sync switch.
                deliver { onLoginSuccess(previous == null || otherAccount) }
            }
            else -> {
                // Any result other than Success leaves no API key in storage before the specific
                // error is delivered.
                termiusStorage.apiKey = null
                when (check) {
                    is BulkAccountResult.AppOutdatedError -> deliver { onAppOutdated(check.message) }
                    BulkAccountResult.NetworkError -> deliver { onNetworkError() }
                    BulkAccountResult.Unauthorized -> deliver { onLoginFailed() }
                    else -> deliver { onSignInUnexpectedError() }
                }
            }
        }
    }

    /**
     * Every failure is sent to analytics as its toString before exactly one matching callback is
     * delivered.
     */
    private fun report(failure: LoginFailure) {
        analytics.trackLoginError(failure.toString())
        deliver {
            // Second-factor and version failures are wrapped into the one-message error models
            // that those callbacks expect.
            when (failure) {
                is LoginFailure.SecondFactorRequired -> onSecondFactorRequired(failure.message)
                is LoginFailure.SecondFactorError -> onAuthyTokenError(AuthyTokenErrorModel(listOf(failure.message)))
                is LoginFailure.InvalidCredentials -> onSignInInvalidCredentials(failure.message)
                is LoginFailure.AuthBlocked -> onAuthBlocked(failure.seconds)
                is LoginFailure.AppOutdated -> onMinimalVersionError(MinimalVersionErrorModel(listOf(failure.message)))
                is LoginFailure.UserScheduledToDelete -> onUserScheduledToDelete(failure.message)
                is LoginFailure.LoginError -> onLoginError(failure.message)
                is LoginFailure.KeyGenerationFail -> onKeyGenerationFail(failure.message)
                LoginFailure.TeamSsoRequired -> onTeamSsoRequired()
                LoginFailure.ClientNotAgreeServerPublicData -> onClientNotAgreeServerPublicData()
                LoginFailure.CannotInitializeClientSession -> onCannotInitializeClientSession()
                LoginFailure.NetworkError -> onNetworkError()
                LoginFailure.LoginFailed -> onLoginFailed()
                LoginFailure.UnexpectedError -> onSignInUnexpectedError()
            }
        }
    }

    /**
     * Each callback runs in its own coroutine on scope, so it runs after deliver returns and in
     * scope's context.
     */
    private fun deliver(call: LoginInteractorCallbacks.() -> Unit) {
        scope.launch { callbacks.call() }
    }

    /**
     * The login flow presenter's view: runs the two SRP steps and settles [outcome] with the
     * first terminal answer (the presenter reports an error code first, then its own callback).
     */
    private inner class StreamCallbacks(
        private val email: String,
        private val password: ByteArray,
        private val outcome: CompletableDeferred<Outcome>,
    ) : LoginCallbacks {

        /**
         * complete returns false once the outcome is settled, so only the first success or failure
         * counts and later answers are ignored.
         */
        private fun fail(failure: LoginFailure) {
            outcome.complete(Outcome.Failure(failure))
        }

        /**
         * Starts the parser's session with the identifier and password, then computes the client
         * proof from the salt and the server's public key. A null proof ends the attempt as
         * rejected public data.
         */
        override fun onInitialResponse(publicKey: String, salt: String, identifier: String) {
            loginResponseParser.startSession(identifier, password)
            val proof = loginResponseParser.computeProof(salt, publicKey)
            if (proof == null) {
                fail(LoginFailure.ClientNotAgreeServerPublicData)
            } else {
                // The two parts of the computed proof become the final request's two values.
                loginFlowPresenter.sendFinalRequest(proof.first, proof.second)
            }
        }

        override fun onFinalResponse(
            proof: String,
            profileToken: String,
            personalKeySet: PersonalKeySetData,
            salt: String,
            hmacSalt: String,
            sessionSalt: String,
            bulkAccount: BulkAccountData,
        ) {
            // The server's proof must verify before an ApiKey is built from the e-mail, profile
            // token and the two salts; a mismatch fails like rejected public data.
            if (loginResponseParser.verifyServerProof(proof)) {
                outcome.complete(Outcome.Success(ApiKey(email, profileToken, salt, hmacSalt), bulkAccount))
            } else {
                fail(LoginFailure.ClientNotAgreeServerPublicData)
            }
        }

        /**
         * The mapper turns the code and message into a LoginFailure. This settles the outcome
         * before the presenter calls the matching code-specific method below.
         */
        override fun showErrorCode(code: String, message: String) = fail(loginErrorMapper.map(code, message))

        override fun showErrorMessage(message: String) = fail(LoginFailure.LoginError(message))

        /**
         * gRPC status failures go through the mapper's status overload.
         */
        override fun showFailure(status: Status) = fail(loginErrorMapper.map(status))

        override fun showGenericError() = fail(LoginFailure.UnexpectedError)

        override fun showUnknownResponse() = fail(LoginFailure.UnexpectedError)

        // The code-specific callbacks follow showErrorCode, which has settled the outcome already.
        override fun showOtp(message: String) = Unit
        override fun showThrottled() = Unit
        override fun showNotMigrated() = Unit
        override fun showUnrecognizedError(message: String) = Unit
        override fun showLoginApproveRequired(message: String) = Unit
        override fun showLoginBlocked(message: String) = Unit
        override fun showInactiveTrial(message: String) = Unit
        override fun showTeamSsoRequired(message: String) = Unit
        override fun showTeamSsoUnavailable(message: String) = Unit
        override fun showInvalidArgument() = Unit
        override fun showUnauthenticated(message: String) = Unit
        override fun showDeletionScheduled(message: String) = Unit
        override fun showAppOutdated(message: String) = Unit
        override fun showInvalidProof(message: String) = Unit
        override fun showInvalidPublicData() = Unit
    }

    private companion object {
        /**
         * Upper bound in milliseconds that login waits for the stream's terminal answer.
         */
        const val TIMEOUT_MILLIS = 30_000L
    }
}
