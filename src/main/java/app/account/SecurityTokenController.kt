/*
 * Obtains a security token and, in the migration flow, uses it to change the account username. The
 * isObtainSecurityTokenEnabled flag picks the source in both flows: when it is set,
 * ObtainSecurityTokenInteractor is used, and when it is not, SecurityTokenApiRepo is called
 * directly. requestSecurityToken reports only through SecurityTokenCallback. migrate,
 * changeUsername and syncUsername report only through Callback. A successful migration goes token,
 * then changeUsername, then the stored API key is updated and saved, and only then onSuccess
 * fires. Both callbacks are nullable, so with no callback set an outcome is dropped without any
 * signal.
 */
package app.account

import app.interactor.ObtainSecurityTokenInteractor
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome
import app.repository.SecurityTokenApiRepo
import app.repository.SecurityTokenApiRepo.SecurityTokenResult
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.app.TermiusStorage
import apikey.ApiKeyStorage
import changeusername.ChangeUsernameApiRepo
import changeusername.ChangeUsernameApiRepo.ChangeUsernameResult
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import app.hostmenu.DurationFormatterKt.formatSeconds
import app.keystore.KeyValueStorage
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome as ObtainSecurityTokenOutcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * Obtains security tokens (requestSecurityToken) and runs the username change that needs a security token. Each call ends with exactly one callback:
 * onSuccess, showError or showErrorMessage.
 */
class SecurityTokenController(
    private val securityTokenApiRepository: SecurityTokenApiRepo,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val termiusStorage: TermiusStorage,
    private val callback: SecurityTokenCallback?,
    // The username change (migrate, syncUsername) needs these three; the token flow alone does not.
    private val changeUsernameApiRepository: ChangeUsernameApiRepo = ChangeUsernameApiRepo(),
    private val keyValueStorage: KeyValueStorage = termiusStorage.keyValueStorage,
    private val usernameCallback: Callback? = null,
) {

    /**
     * Every outcome maps to exactly one SecurityTokenCallback method. Most failure kinds collapse
     * into onSecurityTokenFailed. msPassword reaches only the interactor; the direct API branch
     * ignores it.
     */
    suspend fun requestSecurityToken(authPassword: ByteArray?, msPassword: String?) {
        if (termiusStorage.isObtainSecurityTokenEnabled()) {
            when (val obtainSecurityResult =
                obtainSecurityTokenInteractor.fetchToken(authPassword, msPassword)) {
                is ObtainSecurityOutcome.ObtainSecuritySuccess -> callback?.onSecurityTokenSuccess()
                is ObtainSecurityOutcome.ObtainSecurityInvalidPassword -> callback?.onSecurityTokenInvalidPassword(
                    obtainSecurityResult.message
                )
                ObtainSecurityOutcome.ObtainSecurityNetworkError -> callback?.onSecurityTokenNetworkError()
                ObtainSecurityOutcome.ObtainSecurityMinimalVersionError -> callback?.onSecurityTokenMinimalVersionError()
                // This outcome carries no remaining time, so the callback gets null. The API
                // branch below passes real seconds instead.
                ObtainSecurityOutcome.ObtainSecurityBlocked -> callback?.onSecurityTokenIsBlocked(
                    null
                )
                // From here on, the Failed, Error, Missing, Unknown, Other and Unsupported
                // outcomes all reach the caller as the same onSecurityTokenFailed.
                ObtainSecurityOutcome.ObtainSecurityFailed -> callback?.onSecurityTokenFailed()
                is ObtainSecurityOutcome.ObtainSecurityError -> callback?.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityMissing -> callback?.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityUnknown -> callback?.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityOther -> callback?.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityUnsupported -> callback?.onSecurityTokenFailed()
            }
        } else {
            // The direct API branch sends an encoded form of authPassword rather than the raw
            // bytes.
            val authPasswordHash = BytesToTextUtil.encode(authPassword)
            // A null or unencodable password is reported as a generic failure.
            if (authPasswordHash == null) {
                callback?.onSecurityTokenFailed()
                return
            }
            // Here the blocked outcome carries seconds, which are passed to
            // onSecurityTokenIsBlocked, and the remaining failure kinds again fold into
            // onSecurityTokenFailed.
            when (val securityTokenResult = securityTokenApiRepository.fetchToken(authPasswordHash)) {
                is SecurityTokenResult.SecurityTokenSuccess -> callback?.onSecurityTokenSuccess()
                is SecurityTokenResult.SecurityTokenInvalidPassword -> callback?.onSecurityTokenInvalidPassword(
                    securityTokenResult.message
                )
                SecurityTokenResult.SecurityTokenNetworkError -> callback?.onSecurityTokenNetworkError()
                is SecurityTokenResult.SecurityTokenBlocked -> callback?.onSecurityTokenIsBlocked(
                    securityTokenResult.seconds
                )
                SecurityTokenResult.SecurityTokenUnknownFailure -> callback?.onSecurityTokenFailed()
                is SecurityTokenResult.SecurityTokenFailure -> callback?.onSecurityTokenFailed()
                is SecurityTokenResult.SecurityTokenError -> callback?.onSecurityTokenFailed()
                SecurityTokenResult.SecurityTokenMissing -> callback?.onSecurityTokenFailed()
                SecurityTokenResult.SecurityTokenOther -> callback?.onSecurityTokenFailed()
            }
        }
    }

    interface SecurityTokenCallback {
        fun onSecurityTokenSuccess()
        /**
         * remainingSeconds is null when the block comes from the interactor and holds a number
         * when it comes from the API repository.
         */
        fun onSecurityTokenIsBlocked(remainingSeconds: Int?)
        fun onSecurityTokenInvalidPassword(message: String)
        fun onSecurityTokenNetworkError()
        fun onSecurityTokenMinimalVersionError()
        fun onSecurityTokenFailed()
    }

    companion object {}

    /**
     * nonce is consumed by whichever token source is chosen. password is only forwarded to
     * changeUsername, and may be null.
     */
    suspend fun migrate(username: String, nonce: ByteArray, password: String? = null) {
        // Without a stored token the security token is requested from the API using the nonce
        if (!termiusStorage.isObtainSecurityTokenEnabled()) {
            obtainAndMigrate(username, nonce, password)
        } else {
            migrateWithStoredToken(username, nonce, password)
        }
    }

    suspend fun syncUsername() {
        // The read runs on Dispatchers.Default. setUsername is then called back on the caller's
        // own context.
        val username = withContext(Dispatchers.Default) {
            // The stored bytes are decoded with the default charset. When nothing is stored, the
            // empty default array gives an empty username.
            String(keyValueStorage.getValue("6170695F757365726E616D65", byteArrayOf()))
        }

        usernameCallback?.setUsername(username = username)
    }

    /**
     * Maps each change result to one Callback method. Failure replaces a null title or message
     * with an empty string. Throttled builds its message from formatSeconds(result.seconds).
     * Unexpected and OtherFailure share one text. Only Error uses showErrorMessage.
     */
    private suspend fun changeUsername(username: String, password: String?, securityToken: String) {
        when (val result = changeUsernameApiRepository.changeUsername(username, securityToken, password)) {
            is ChangeUsernameResult.Success -> {
                // The key is read from the TermiusStorage singleton, not the injected
                // termiusStorage. If it is null, no username is set, and that null still goes to
                // ApiKeyStorage.store.
                val apiKey = TermiusStorage.getInstance().apiKey
                apiKey?.username = username
                ApiKeyStorage.store(keyValueStorage, apiKey)

                // onSuccess fires only after the updated key has been handed to storage.
                usernameCallback?.onSuccess()
            }

            is ChangeUsernameResult.Failure -> usernameCallback?.showError(result.title ?: "", result.message ?: "")
            is ChangeUsernameResult.Throttled -> usernameCallback?.showError(
                title = "",
                message = TermiusApplication.getContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    formatSeconds(result.seconds)
                )
            )

            is ChangeUsernameResult.Unexpected -> usernameCallback?.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error), ""
            )

            is ChangeUsernameResult.Error -> usernameCallback?.showErrorMessage(
                result.message
            )

            is ChangeUsernameResult.OtherFailure -> usernameCallback?.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error), ""
            )

            is ChangeUsernameResult.Network -> usernameCallback?.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_network_error), ""
            )
        }
    }

    /**
     * Fetches the token directly from the API, sending only the password's SHA-256 (the nonce). No
     * stored API key is involved.
     */
    private suspend fun obtainAndMigrate(username: String, nonce: ByteArray, password: String?) {
        // The API takes the password as its SHA-256 in hex, as the interactor's path sends it.
        val value = BytesToTextUtil.hexToSha256(nonce)

        // Only success continues to changeUsername. Most other results call showError with an
        // empty title and the text as message. The exceptions are NetworkError, which puts its
        // text in the title slot with an empty message, and InvalidPassword, which forwards the
        // server's own title and message. Blocked formats its seconds into the throttle text.
        when (val result = securityTokenApiRepository.fetchToken(value)) {
            is SecurityTokenResult.SecurityTokenSuccess -> changeUsername(username, password, result.token)

            is SecurityTokenResult.SecurityTokenFailure ->
                usernameCallback?.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.login_registration_unexpected_error
                    )
                )

            is SecurityTokenResult.SecurityTokenUnknownFailure, is SecurityTokenResult.SecurityTokenOther ->
                usernameCallback?.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.login_registration_unexpected_error
                    )
                )

            is SecurityTokenResult.SecurityTokenBlocked ->
                usernameCallback?.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        formatSeconds(result.seconds)
                    )
                )

            is SecurityTokenResult.SecurityTokenMissing -> usernameCallback?.showError(
                title = "",
                message = TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error)
            )

            is SecurityTokenResult.SecurityTokenError -> usernameCallback?.showError(
                title = "",
                message = TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error),
            )

            is SecurityTokenResult.SecurityTokenNetworkError ->
                usernameCallback?.showError(TermiusApplication.getContext().getString(R.string.login_registration_network_error), "")

            is SecurityTokenResult.SecurityTokenInvalidPassword -> usernameCallback?.showError(result.title, result.message)
        }
    }

    private suspend fun migrateWithStoredToken(username: String, nonce: ByteArray, password: String?) {
        // With no API key or no token, an empty string is passed on to the interactor.
        val token = termiusStorage.apiKey?.token ?: ""

        // Unlike obtainAndMigrate, Blocked shows a "later" text with no countdown, and
        // MinimalVersionError shows the outdated-app message. NetworkError again puts its text in
        // the title slot.
        when (val result = obtainSecurityTokenInteractor.obtainSecurityToken(nonce, token)) {
            is ObtainSecurityTokenOutcome.ObtainSecuritySuccess ->
                changeUsername(username, password, result.token)

            is ObtainSecurityTokenOutcome.ObtainSecurityBlocked ->
                usernameCallback?.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.new_crypto_migration_security_token_throttled_later,
                    )
                )

            is ObtainSecurityTokenOutcome.ObtainSecurityUnsupported,
            is ObtainSecurityTokenOutcome.ObtainSecurityFailed,
            is ObtainSecurityTokenOutcome.ObtainSecurityUnknown,
            is ObtainSecurityTokenOutcome.ObtainSecurityMissing,
            is ObtainSecurityTokenOutcome.ObtainSecurityOther,
            is ObtainSecurityTokenOutcome.ObtainSecurityError ->
                usernameCallback?.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.login_registration_unexpected_error
                    )
                )

            is ObtainSecurityTokenOutcome.ObtainSecurityNetworkError -> usernameCallback?.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_network_error), ""
            )

            is ObtainSecurityTokenOutcome.ObtainSecurityInvalidPassword ->
                usernameCallback?.showError(title = "", message = result.message)

            is ObtainSecurityTokenOutcome.ObtainSecurityMinimalVersionError ->
                usernameCallback?.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(R.string.outdated_app_error_message),
                )
        }
    }

    /**
     * setUsername is called only by syncUsername, and showErrorMessage only for
     * ChangeUsernameResult.Error. Every other failure uses showError(title, message).
     */
    interface Callback {
        fun showError(title: String, message: String)
        fun showErrorMessage(message: String)
        fun setUsername(username: String)

        fun onSuccess()
    }
}
