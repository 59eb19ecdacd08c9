/*
 * Obtains a security token from the master password and reports the result through a
 * MigrationCallback. migrate picks one of two paths by the isLibsodiumEncryptionEnabled flag: the
 * interactor path, which also sends the stored sync token, or the SecurityTokenApiRepo path, which
 * sends the password as text. Each path maps every outcome to exactly one callback call and uses
 * app string resources for throttling messages. Nothing is returned, so callers learn the result
 * only through the callback.
 */
package app.account

import app.repository.SecurityTokenApiRepo
import app.repository.SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenBlocked
import app.repository.SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenFailure
import app.repository.SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenInvalidPassword
import app.repository.SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenNetworkError
import app.repository.SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenSuccess
import app.repository.SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenUnknownFailure
import app.hostmenu.PopupWindowUtils
import app.hostmenu.DurationFormatterKt.formatSeconds
import app.interactor.ObtainSecurityTokenInteractor
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome.ObtainSecurityBlocked
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome.ObtainSecurityError
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome.ObtainSecurityInvalidPassword
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome.ObtainSecurityMinimalVersionError
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome.ObtainSecurityNetworkError
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome.ObtainSecuritySuccess
import app.sync.AppApiKeyRepository
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

class SecurityTokenMigrator2(
        private val securityTokenApiRepo: SecurityTokenApiRepo,
        private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
        private val isLibsodiumEncryptionEnabled: () -> Boolean,
        private val appApiKeyRepository: AppApiKeyRepository,
        private val callback: MigrationCallback
) {
    companion object {}

    suspend fun migrate(masterPassword: ByteArray) {
        // The flag is read on every call, so the path chosen can differ between migrations.
        if (isLibsodiumEncryptionEnabled()) {
            migrateWithSecurityToken(masterPassword)
        } else {
            migrateWithSecurityTokenRepo(masterPassword)
        }
    }

    private suspend fun migrateWithSecurityToken(masterPassword: ByteArray) {
        // Takes the token from the stored API key; with no stored key the call still goes ahead
        // with an empty token instead of stopping early.
        val sync_access_token = appApiKeyRepository.getApiKey()?.token ?: ""

        when (val outcome = obtainSecurityTokenInteractor.obtainSecurityToken(masterPassword, sync_access_token)) {
            is ObtainSecuritySuccess -> {
                callback.onTokenError(outcome.token)
            }
            is ObtainSecurityInvalidPassword -> {
                callback.onError(outcome.message)
            }
            ObtainSecurityMinimalVersionError -> {
                callback.onSuccess()
            }
            ObtainSecurityBlocked -> {
                // This path gets no wait time from the interactor, so it shows a fixed throttling
                // message, unlike the repository path, which includes the seconds.
                val errorMsg = TermiusApplication.getInstance().resources.getString(R.string.new_crypto_migration_security_token_throttled_later)
                callback.onMessage(errorMsg)
            }
            ObtainSecurityNetworkError -> {
                callback.onDone()
            }
            is ObtainSecurityError -> {
                callback.onMessage(outcome.message)
            }
            else -> {
                callback.onFailure()
            }
        }
    }

    private suspend fun migrateWithSecurityTokenRepo(masterPassword: ByteArray) {
        // The repository takes text, so the password bytes are converted first; a null result from
        // toText throws NullPointerException at the !! below.
        val passwordText = BytesToTextUtil.toText(masterPassword)
        when (val result = securityTokenApiRepo.fetchToken(passwordText!!)) {
            is SecurityTokenSuccess -> {
                callback.onTokenError(result.token)
            }
            is SecurityTokenUnknownFailure -> {
                callback.onFailure()
            }
            is SecurityTokenBlocked -> {
                val seconds = result.seconds
                // Formats the wait in seconds from the result with formatSeconds and inserts it
                // into the throttled message.
                val secondsTimeString = TermiusApplication.getInstance().resources
                        .getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, formatSeconds(seconds))
                callback.onMessage(secondsTimeString)
            }
            is SecurityTokenNetworkError -> {
                callback.onDone()
            }
            is SecurityTokenFailure -> {
                callback.onMessage(result.message)
            }
            is SecurityTokenInvalidPassword -> {
                // Invalid password and generic failure both forward the result message unchanged
                // through onMessage.
                callback.onMessage(result.message)
            }
            else -> {
                callback.onFailure()
            }
        }
        PopupWindowUtils.exhaustive(Unit)
    }

    /**
     * Receives the single outcome of a migrate call, invoked directly on whatever coroutine runs
     * migrate.
     */
    interface MigrationCallback {
        fun onSuccess()
        fun onDone()
        fun onError(message: String)
        fun onMessage(message: String)
        fun onTokenError(errorMsg: String)
        fun onFailure()
    }
}
