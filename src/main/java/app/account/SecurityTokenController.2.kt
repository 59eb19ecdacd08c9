package app.account

import apikey.ApiKeyStorage
import changeusername.ChangeUsernameApiRepo
import changeusername.ChangeUsernameApiRepo.ChangeUsernameResult
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.hostmenu.formatSeconds
import app.keystore.KeyValueStorage
import app.sync.keys.BytesToTextUtil
import interactors.ObtainSecurityTokenInteractor
import interactors.ObtainSecurityTokenInteractor.ObtainSecurityTokenOutcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import securitytoken.SecurityTokenApiRepo
import securitytoken.SecurityTokenApiRepo.SecurityTokenResult

/**
 * Runs the username change that needs a security token. Each call ends with exactly one callback:
 * onSuccess, showError or showErrorMessage.
 */
class SecurityTokenController(
    private val securityTokenApiRepository: SecurityTokenApiRepo,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val changeUsernameApiRepository: ChangeUsernameApiRepo,
    private val termiusStorage: TermiusStorage,
    private val keyValueStorage: KeyValueStorage,
    private val callback: Callback,
) {

    companion object

    /**
     * Picks how the security token is obtained, then changes the username with it. The password is
     * passed through unchanged and may be null.
     */
    suspend fun migrate(username: String, nonce: ByteArray, password: String? = null) {
        // Without a stored token the security token is requested from the API using the nonce
        if (!termiusStorage.shouldUseStoredToken()) {
            obtainAndMigrate(username, nonce, password)
        } else {
            migrateWithStoredToken(username, nonce, password)
        }
    }

    suspend fun syncUsername() {
        val username = withContext(Dispatchers.Default) {
            // Read on Dispatchers.Default to keep storage access off the caller's thread. A
            // missing entry falls back to an empty byte array, so the username becomes an empty
            // string rather than null.
            String(keyValueStorage.getValue("6170695F757365726E616D65", byteArrayOf()))
        }

        callback.setUsername(username = username)
    }

    /**
     * Only a Success result touches local state. Every other result leaves the stored API key as
     * it was and reports through the callback.
     */
    private suspend fun changeUsername(username: String, password: String?, securityToken: String) {
        when (val result = changeUsernameApiRepository.changeUsername(username, securityToken, password)) {
            is ChangeUsernameResult.Success -> {
                // The local API key gets the new username only after the server accepts it, so
                // local and remote stay in step. This reads the shared TermiusStorage instance,
                // not the injected termiusStorage.
                val apiKey = TermiusStorage.getInstance().apiKey
                apiKey?.username = username
                ApiKeyStorage.store(keyValueStorage, apiKey)

                // Called only after the updated key has been stored, so the caller sees the
                // persisted username.
                callback.onSuccess()
            }

            is ChangeUsernameResult.Failure -> callback.showError(result.title ?: "", result.message ?: "")
            is ChangeUsernameResult.Throttled -> callback.showError(
                title = "",
                message = TermiusApplication.getContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    formatSeconds(result.seconds)
                )
            )

            is ChangeUsernameResult.Unexpected -> callback.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error), ""
            )

            is ChangeUsernameResult.Error -> callback.showErrorMessage(
                result.message
            )

            is ChangeUsernameResult.OtherFailure -> callback.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error), ""
            )

            is ChangeUsernameResult.Network -> callback.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_network_error), ""
            )
        }
    }

    /**
     * Fetches the token directly from the API, sending only the nonce. No stored API key is
     * involved.
     */
    private suspend fun obtainAndMigrate(username: String, nonce: ByteArray, password: String?) {
        // The API takes the nonce as text, so the raw bytes are encoded first.
        val value = BytesToTextUtil.encodeToString(nonce)

        when (val result = securityTokenApiRepository.fetchSecurityToken(value)) {
            is SecurityTokenResult.SecurityTokenSuccess -> changeUsername(username, password, result.token)

            is SecurityTokenResult.SecurityTokenFailure ->
                callback.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.login_registration_unexpected_error
                    )
                )

            is SecurityTokenResult.SecurityTokenUnknownFailure, is SecurityTokenResult.SecurityTokenOther ->
                callback.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.login_registration_unexpected_error
                    )
                )

            is SecurityTokenResult.SecurityTokenBlocked ->
                callback.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        formatSeconds(result.seconds)
                    )
                )

            is SecurityTokenResult.SecurityTokenMissing -> callback.showError(
                title = "",
                message = TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error)
            )

            is SecurityTokenResult.SecurityTokenError -> callback.showError(
                title = "",
                message = TermiusApplication.getContext().getString(R.string.login_registration_unexpected_error),
            )

            is SecurityTokenResult.SecurityTokenNetworkError ->
                callback.showError(TermiusApplication.getContext().getString(R.string.login_registration_network_error), "")

            is SecurityTokenResult.SecurityTokenInvalidPassword -> callback.showError(result.title, result.message)
        }
    }

    /**
     * Obtains the token through the interactor, which gets the raw nonce bytes together with the
     * stored API key token.
     */
    private suspend fun migrateWithStoredToken(username: String, nonce: ByteArray, password: String?) {
        // Without a stored API key, an empty token is passed instead of skipping the request. The
        // interactor's outcome then decides what is shown.
        val token = termiusStorage.apiKey?.token ?: ""

        when (val result = obtainSecurityTokenInteractor.obtainSecurityToken(nonce, token)) {
            is ObtainSecurityTokenOutcome.ObtainSecuritySuccess ->
                changeUsername(username, password, result.token)

            is ObtainSecurityTokenOutcome.ObtainSecurityBlocked ->
                callback.showError(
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
                callback.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(
                        R.string.login_registration_unexpected_error
                    )
                )

            is ObtainSecurityTokenOutcome.ObtainSecurityNetworkError -> callback.showError(
                TermiusApplication.getContext().getString(R.string.login_registration_network_error), ""
            )

            is ObtainSecurityTokenOutcome.ObtainSecurityInvalidPassword ->
                callback.showError(title = "", message = result.message)

            is ObtainSecurityTokenOutcome.ObtainSecurityMinimalVersionError ->
                callback.showError(
                    title = "",
                    message = TermiusApplication.getContext().getString(R.string.outdated_app_error_message),
                )
        }
    }

    /**
     * Implemented by the UI. showErrorMessage carries only the message for
     * ChangeUsernameResult.Error, while showError takes a title and message, either of which may
     * be empty.
     */
    interface Callback {
        fun showError(title: String, message: String)
        fun showErrorMessage(message: String)
        fun setUsername(username: String)

        fun onSuccess()
    }
}
