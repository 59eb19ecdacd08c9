/*
 * Moves an account to a new password and crypto scheme along two paths, and reports each step and
 * outcome through MigrationView. The enter-password path fetches an SRP salt, verifies the
 * session, gets a security token from the old password hash and submits the migration. On success
 * it cleans local data and waits for a full sync. The new-password path regenerates salts,
 * re-imports keys with the old password, sends a device password recovery request and, on success,
 * re-enters the enter-password path. The four saved* fields carry the previous salts and keys from
 * submitPasswordRecoveryRequest to restoreSavedCredentials. Throttled results schedule a timer
 * with this instance as listener.
 */
package app.account

import android.util.Base64
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordModelProvider
import app.sync.ChangeUpdatedAtRepository
import app.sync.LoginResponseParser
import app.sync.MigrateToNewCryptoWithPasswordRepository
import app.sync.MigrateToNewCryptoWithPasswordRepository.MigrateToNewCryptoResult
import app.sync.NotificationsCacheRepository
import app.sync.NotificationsCacheRepository.NotificationsCacheResult
import app.sync.NotificationsModels.NotificationsSnapshot
import app.sync.SrpSaltApiRepository
import app.sync.TableUpdateFailureMarker
import team.IsTeamOwnerRepository as TeamInfoRepository
import app.sync.TimerRepository
import app.sync.TimerRepository.TimerListener
import app.sync.keys.BytesToTextUtil
import app.sync.keys.EncryptionHelper
import app.sync.keys.EncryptionHelper.EncryptionErrorCallback
import app.logging.ErrorLogger
import app.account.ImportCallback
import app.accounts.ClearHistoryConnectionsUseCase
import app.cache.LastConnectionRepository
import app.sync2.FullSyncWaiter
import crypto.CryptoRegenerateApiRepository
import crypto.CryptoRegenerateApiRepository.CryptoRegenerateResult
import rj.DevicePasswordRecoveryApiRepository
import rj.DevicePasswordRecoveryApiRepository.DevicePasswordRecoveryResult
import app.repository.SecurityTokenApiRepo
import util.exhaustive as safeExhaustive
import events.SyncWatchUnexpectedEvent as UnexpectedSyncWatchException
import kotlinx.coroutines.CoroutineScope
import javax.crypto.SecretKey
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Acts as its own TimerListener, so each throttle countdown scheduled here reports back through
 * onTimerTick and onTimerFinished.
 */
class PasswordMigrationInteractor(
    private val callback: MigrationView,
    private val srpSessionRepo: LoginResponseParser,
    private val srpSaltApiRepo: SrpSaltApiRepository,
    private val currentApiKeyRepo: AppApiKeyRepository,
    private val changePasswordModelProvider: ChangePasswordModelProvider,
    private val changeUpdatedAtRepo: ChangeUpdatedAtRepository,
    private val securityTokenApiRepo: SecurityTokenApiRepo,
    private val cryptoRegenerateApiRepository: CryptoRegenerateApiRepository,
    private val devicePasswordRecoveryApiRepo: DevicePasswordRecoveryApiRepository,
    private val migrateToNewCryptoWithPasswordRepo: MigrateToNewCryptoWithPasswordRepository,
    private val invalidateSyncDBRepo: TableUpdateFailureMarker,
    private val syncServiceWatchRepository: FullSyncWaiter,
    private val clearHistoryConnectionsApiInteractor: ClearHistoryConnectionsUseCase,
    private val lastConnectionsDaoRepository: LastConnectionRepository,
    private val timerRepo: TimerRepository,
    private val inAppNotificationsCacheRepository: NotificationsCacheRepository,
    private val encryptionHelper: EncryptionHelper,
    private val exceptionLogger: ErrorLogger,
    private val teamInfoRepo: TeamInfoRepository
) : TimerListener {

    /**
     * Holds the api key salt from before it is replaced by a regenerated one. Null means there is
     * nothing to restore, and it is reset to null after a restore.
     */
    private var savedSalt: String? = null
    private var savedHmacSalt: String? = null
    /**
     * Holds the key objects from encryptionHelper.keySet() captured before importKeys runs with
     * the new salts. restoreSavedCredentials puts them back.
     */
    private var savedEncryptionKey: SecretKey? = null
    private var savedHmacKey: SecretKey? = null

    /**
     * Callbacks for two screens, enter-password and new-password. Most failure handlers here call
     * the matching method for both, so each screen leaves its progress state.
     */
    interface MigrationView {
        fun onMigratingNewPassword()
        fun onMigrationNewPasswordThrottlingError(seconds: Int?)
        fun onMigrationNewPasswordDetailedError(message: String)
        fun onMigrationNewPasswordUnexpectedError()
        fun onMigrationNewPasswordNetworkError()
        fun onMigrationEnterPasswordInvalid(message: String)
        fun onMigrationEnterPasswordNetworkError()
        fun onMigrationEnterPasswordThrottlingError(seconds: Int?)
        fun onMigrationEnterPasswordUnexpectedError()
        fun onMigratingEnterPassword()
        fun onAlreadyMigrated()
        fun onMigratedSuccessfully()
        fun onMigrationNewPasswordFailedCodeInvalid()
        fun onMigrationNewPasswordFailedCodeExpired()
    }

    /**
     * These exceptions are only built to be passed to exceptionLogger.log. None is thrown in this
     * class.
     */
    abstract class MigrationException(message: String = "") : RuntimeException(message)
    open class UnexpectedErrorException : MigrationException()
    /**
     * For example, code 4 with message "bad" gives the text "code: 4; message: bad".
     */
    class CodedMigrationException(code: Int, message: String) : MigrationException("code: $code; message: $message")
    class ServerMessageException(message: String) : MigrationException(message)
    class NetworkErrorMessageException : MigrationException()
    /**
     * A null error, or an error whose localized message is null, gives an empty message.
     */
    class ThrowableMigrationException(error: Throwable?) : MigrationException(error?.localizedMessage ?: "")

    open class AlreadyMigratedException : MigrationException()
    open class SecurityTokenExistsException : MigrationException()
    open class NetworkErrorException : MigrationException()
    open class ThrottlingException : MigrationException()

    class MessageMigrationException(message: String) : DetailedMigrationException(message)
    class GenericMigrationException : DetailedMigrationException()
    class InvalidPasswordException(message: String) : DetailedMigrationException(message)
    class NetworkMigrationException : DetailedMigrationException()
    class EnterPasswordThrottledException: DetailedMigrationException()
    class NewPasswordUnexpectedException: DetailedMigrationException()
    class EnterPasswordUnexpectedException: DetailedMigrationException()
    class SrpSaltUnexpectedException : MigrationException()

    /**
     * Turns encryptionHelper's callback results into a value that importKeys can return from a
     * suspend call.
     */
    sealed class MigrationResult {
        object MigrationSuccess : MigrationResult()
        data class Failed(val message: String) : MigrationResult()
    }

    /**
     * Defaults to 0. removeOtherTeamItems drops cached notification items whose teamId equals this
     * value, so the value matters even when setTeamId is never called.
     */
    private var teamId: Int = 0

    abstract class DetailedMigrationException(message: String = "") : MigrationException(message)

    /**
     * Must be called before a migration reaches runMigrationSteps for the notification cleanup to
     * use the intended team.
     */
    fun setTeamId(teamId: Int) {
        this.teamId = teamId
    }

    /**
     * Clears any running throttle timer before showing progress, so a stale countdown cannot
     * overwrite the new state. Also called by submitDevicePasswordRecovery after a successful
     * recovery. Only a success salt result continues; every other result goes to handleSaltResult.
     */
    suspend fun migrateEnterPassword(oldPwdBytes: ByteArray, key: CoroutineScope) {
        timerRepo.clear()
        callback.onMigratingEnterPassword()
        when (val saltResult = srpSaltApiRepo.fetchSalt()) {
            is SrpSaltApiRepository.SrpSaltResult.SrpSaltSuccessResult -> {
                runSrpFlow(saltResult, oldPwdBytes, key)
            }
            else -> {
                handleSaltResult(saltResult)
            }
        }
    }

    /**
     * Both screens get the same remaining seconds on each tick.
     */
    override fun onTimerTick(timeLeft: Int) {
        callback.onMigrationEnterPasswordThrottlingError(timeLeft)
        callback.onMigrationNewPasswordThrottlingError(timeLeft)
    }

    /**
     * Passing null tells both screens that throttling has ended.
     */
    override fun onTimerFinished() {
        callback.onMigrationEnterPasswordThrottlingError(null)
        callback.onMigrationNewPasswordThrottlingError(null)
    }

    /**
     * The expiration is in Unix seconds. With the clock at 1000 s and seconds = 30, the timer
     * expires at 1030. Clearing first keeps a single countdown active.
     */
    private fun handleThrottling(seconds: Int, key: CoroutineScope) {
        timerRepo.clear()
        timerRepo.schedule(
            key = key,
            expirationTimeStamp = System.currentTimeMillis() / 1000 + seconds,
            listener = this
        )
        callback.onMigrationEnterPasswordThrottlingError(seconds)
        callback.onMigrationNewPasswordThrottlingError(seconds)
        exceptionLogger.log(EnterPasswordThrottledException())
    }

    private fun handleNewPasswordUnexpectedError() {
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(NewPasswordUnexpectedException())
    }

    private fun handleEnterPasswordUnexpectedError() {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(EnterPasswordUnexpectedException())
    }

    /**
     * Generates its own session id for the migration request, which differs from the id checked in
     * runSrpFlow. Passes the old password bytes through hexToSha256 to get the token. Each token
     * result maps to exactly one handler, and only success continues to submitSrpMigration.
     */
    private suspend fun loginWithSrp(
        oldPwdBytes: ByteArray,
        salt: ByteArray,
        key: CoroutineScope
    ) {
        val sessionId = srpSessionRepo.generateSessionId()
        val oldPasswordHash = BytesToTextUtil.hexToSha256(oldPwdBytes)

        when (val result = securityTokenApiRepo.fetchToken(oldPasswordHash)) {
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenSuccess -> {
                submitSrpMigration(
                    token = result.token,
                    sessionId = sessionId,
                    salt = salt,
                    scope = key
                )
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenFailure -> {
                handleSecurityTokenError(result)
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenBlocked -> {
                handleThrottling(result.seconds, key)
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenError -> {
                handleSecurityTokenFailure(result)
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenNetworkError -> {
                handleNetworkError()
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenOther -> {
                handleEnterPasswordUnexpectedError()
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenMissing -> {
                handleNewPasswordUnexpectedError()
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenUnknownFailure -> {
                handleSecurityTokenExpired()
            }
            is SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenInvalidPassword -> {
                handleInvalidPassword(result)
            }
        }.safeExhaustive
    }

    /**
     * Reports only to the new-password screen until the recovery succeeds and hands over to
     * migrateEnterPassword.
     */
    suspend fun migrateNewPassword(
        newPassword: String,
        oldPwdBytes: ByteArray,
        key: CoroutineScope
    ) {
        timerRepo.clear()
        callback.onMigratingNewPassword()
        // Success continues with the regenerated salts. HttpError shows the server message,
        // NoConnection shows a network error, and any other result counts as unexpected.
        when (val result = cryptoRegenerateApiRepository.regenerate()) {
            is CryptoRegenerateResult.CryptoRegenerateSuccess -> {
                submitPasswordRecoveryRequest(result, newPassword, oldPwdBytes, key)
            }
            is CryptoRegenerateResult.HttpError -> {
                callback.onMigrationNewPasswordDetailedError(result.message)
            }
            CryptoRegenerateResult.NoConnection -> {
                callback.onMigrationNewPasswordNetworkError()
            }
            else -> {
                callback.onMigrationNewPasswordUnexpectedError()
            }
        }
    }

    /**
     * Both screens get an unexpected error, and the server message is logged.
     * handleSecurityTokenFailure behaves the same way for the SecurityTokenError result.
     */
    private fun handleSecurityTokenError(result: SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenFailure) {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(MessageMigrationException(result.message))
    }

    private fun handleSecurityTokenFailure(result: SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenError) {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(MessageMigrationException(result.message))
    }

    /**
     * Reached from SecurityTokenUnknownFailure. It logs no server detail, only a generic
     * exception.
     */
    private fun handleSecurityTokenExpired() {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(GenericMigrationException())
    }

    /**
     * Only the enter-password screen sees the server's message. The new-password screen gets a
     * generic unexpected error.
     */
    private fun handleInvalidPassword(result: SecurityTokenApiRepo.SecurityTokenResult.SecurityTokenInvalidPassword) {
        callback.onMigrationEnterPasswordInvalid(result.message)
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(InvalidPasswordException(result.message))
    }

    private fun handleNetworkError() {
        callback.onMigrationEnterPasswordNetworkError()
        callback.onMigrationNewPasswordNetworkError()
        exceptionLogger.log(NetworkMigrationException())
    }

    /**
     * Sends the token, the session id and the Base64 salt in one request. The local cleanup steps
     * run only when the repository returns Success.
     */
    private suspend fun submitSrpMigration(
        token: String,
        sessionId: String,
        salt: ByteArray,
        scope: CoroutineScope
    ) {
        val encodedSalt = Base64.encodeToString(salt, Base64.DEFAULT)
        val request = SrpMigrationOldPasswordRequest(
            token,
            sessionId,
            encodedSalt
        )
        val result = migrateToNewCryptoWithPasswordRepo.migrate(request)
        if (result !is MigrateToNewCryptoResult.Success) {
            handleMigrationResult(result, scope)
            return
        }

        runMigrationSteps()
    }

    /**
     * Order of steps: trim the notifications cache, mark sync tables as failed, clear connection
     * history, reset last connections, then wait for a full sync. The sync wait comes last because
     * it alone reports success to the view.
     */
    private suspend fun runMigrationSteps() {
        removeOtherTeamItems()
        invalidateSyncDBRepo.markTablesAsUpdateFailed(teamInfoRepo.isTeamOwner())
        clearHistoryConnections()
        updateAllLastConnections()
        handleSyncWatchResult()
    }

    /**
     * AlreadyHasToken matches only when the returned security token is non-null. With a null token
     * it falls through to the unexpected-error branch. Throttled schedules the same timer as
     * handleThrottling but logs ThrottlingException.
     */
    private fun handleMigrationResult(result: MigrateToNewCryptoResult, scope: CoroutineScope) {
        when {
            result is MigrateToNewCryptoResult.AlreadyHasToken && result.data.securityToken != null -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
                exceptionLogger.log(SecurityTokenExistsException())
            }
            result is MigrateToNewCryptoResult.AlreadyMigrated -> {
                callback.onAlreadyMigrated()
                exceptionLogger.log(AlreadyMigratedException())
            }
            result is MigrateToNewCryptoResult.NetworkError -> {
                callback.onMigrationEnterPasswordNetworkError()
                callback.onMigrationNewPasswordNetworkError()
                exceptionLogger.log(NetworkErrorException())
            }
            result is MigrateToNewCryptoResult.Throttled -> {
                timerRepo.clear()
                timerRepo.schedule(
                    key = scope,
                    expirationTimeStamp = System.currentTimeMillis() / 1000 + result.seconds,
                    listener = this
                )
                callback.onMigrationEnterPasswordThrottlingError(result.seconds)
                callback.onMigrationNewPasswordThrottlingError(result.seconds)
                exceptionLogger.log(ThrottlingException())
            }
            else -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
                exceptionLogger.log(UnexpectedErrorException())
            }
        }
    }

    /**
     * Called only for non-success salt results. The else branch covers any other subtype and logs
     * SrpSaltUnexpectedException.
     */
    private fun handleSaltResult(saltResult: SrpSaltApiRepository.SrpSaltResult) {
        when (saltResult) {
            is SrpSaltApiRepository.SrpSaltResult.SrpSaltFailed -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
                exceptionLogger.log(ServerMessageException(saltResult.message))
            }
            is SrpSaltApiRepository.SrpSaltResult.ErrorResult -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
                exceptionLogger.log(ThrowableMigrationException(saltResult.error))
            }
            is SrpSaltApiRepository.SrpSaltResult.NetworkError -> {
                callback.onMigrationEnterPasswordNetworkError()
                callback.onMigrationNewPasswordNetworkError()
                exceptionLogger.log(NetworkErrorMessageException())
            }
            else -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
                exceptionLogger.log(SrpSaltUnexpectedException())
            }
        }
    }

    /**
     * Verifies the session with the server's session id and salt. On failure it reports the error
     * code and message held by srpSessionRepo. clearSession runs after either branch returns,
     * which on success means after login, migration and the full-sync wait have all finished.
     */
    private suspend fun runSrpFlow(
        saltResult: SrpSaltApiRepository.SrpSaltResult.SrpSaltSuccessResult,
        oldPwdBytes: ByteArray,
        key: CoroutineScope
    ) {
        val saltBase64 = saltResult.salt
        val sessionId = saltResult.sessionId

        val verified = srpSessionRepo.verifySession(sessionId, oldPwdBytes, saltBase64)

        if (verified) {
            loginWithSrp(oldPwdBytes, saltBase64, key)
        } else {
            handleCodedError(
                srpSessionRepo.errorCode(),
                srpSessionRepo.errorMessage()
            )
        }
        srpSessionRepo.clearSession()
    }

    /**
     * Both screens get an unexpected error. The code and message appear only in the log.
     */
    private fun handleCodedError(code: Int, message: String) {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()
        exceptionLogger.log(CodedMigrationException(code, message))
    }

    /**
     * Called inside the request-building try in submitDevicePasswordRecovery, so an
     * IllegalStateException from it also triggers the restore.
     */
    private suspend fun loadChangePasswordModel() = changePasswordModelProvider.provide()

    /**
     * A null bulk payload is skipped, and nothing is saved.
     */
    private suspend fun saveBulkModel(data: BulkModelFullData?) {
        if (data != null) {
            changeUpdatedAtRepo.save(data)
        }
    }

    private suspend fun clearHistoryConnections() {
        clearHistoryConnectionsApiInteractor.clearHistoryConnections()
    }

    /**
     * Each last connection is copied with the unused id and status markers and the copy is passed
     * to update, so each is sent again by the next sync.
     */
    private suspend fun updateAllLastConnections() {
        // The list is read once, then each entry is updated one by one. An empty list does
        // nothing.
        lastConnectionsDaoRepository.getLastConnections().forEach {
            val bkConnection = it.copy(idOnServer = UNUSED_LAST_CONNECTION_ID, status = UNUSED_LAST_CONNECTION_STATUS)
            lastConnectionsDaoRepository.update(bkConnection)
        }
    }

    /**
     * The only place onMigratedSuccessfully is called. A network result notifies both screens
     * without logging, and any other result is logged and treated as unexpected.
     */
    private suspend fun handleSyncWatchResult() {
        when (syncServiceWatchRepository.awaitFullSync()) {
            is FullSyncWaiter.FullSyncResult.Success -> {
                callback.onMigratedSuccessfully()
            }
            FullSyncWaiter.FullSyncResult.NetworkError -> {
                callback.onMigrationEnterPasswordNetworkError()
                callback.onMigrationNewPasswordNetworkError()
            }
            else -> {
                ErrorLogger.log(UnexpectedSyncWatchException())
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
            }
        }
    }

    /**
     * Only a Loaded cache result is rewritten. The header is kept, and items whose teamId equals
     * this.teamId are removed. With teamId 5, items from teams [5, 7, 5] become [7].
     */
    private fun removeOtherTeamItems() {
        val cacheResult = inAppNotificationsCacheRepository.load()
        if (cacheResult is NotificationsCacheResult.Loaded) {
            val snapshot = cacheResult.data
            val header = snapshot.header
            val items = snapshot.items
                .filter { it.teamId != teamId }

            val clearedSnapshot = NotificationsSnapshot(header, items)
            inAppNotificationsCacheRepository.save(clearedSnapshot)
        }
    }

    /**
     * Saves the current salts and keys before putting the regenerated salts on the api key, then
     * re-imports keys with the old password. The api key is changed in memory here and saved only
     * in submitDevicePasswordRecovery. A missing api key ends the flow with an unexpected error
     * before anything is saved or changed.
     */
    private suspend fun submitPasswordRecoveryRequest(
        result: CryptoRegenerateResult.CryptoRegenerateSuccess,
        newPassword: String,
        oldPwdBytes: ByteArray,
        key: CoroutineScope
    ) {
        val result2 = currentApiKeyRepo.get()
        if (result2 !== null) {
            val apiKey = result2

            // Keep the current salts and keys so they can be restored if the recovery fails.
            savedSalt = apiKey.salt
            savedHmacSalt = apiKey.hmacSalt
            savedEncryptionKey = encryptionHelper.keySet().encryptionKey()
            savedHmacKey = encryptionHelper.keySet().hmacKey()
            apiKey.salt = result.salt
            apiKey.hmacSalt = result.hmacSalt

            when (val import = importKeys(apiKey, oldPwdBytes)) {
                MigrationResult.MigrationSuccess -> {
                    submitDevicePasswordRecovery(newPassword, oldPwdBytes, result, apiKey, key)
                }
                is MigrationResult.Failed -> {
                    callback.onMigrationNewPasswordUnexpectedError()
                }
            }
        } else {
            callback.onMigrationNewPasswordUnexpectedError()
        }

    }

    /**
     * Saves the api key with the new salts first, so the stored key matches the keys just
     * imported. An IllegalStateException while building the request restores the saved credentials
     * and stops. On success it saves the returned key and data, then reruns the enter-password
     * flow with the old password to finish the migration. Each failure branch restores the saved
     * credentials before notifying the view.
     */
    private suspend fun submitDevicePasswordRecovery(
        newPassword: String,
        oldPwdBytes: ByteArray,
        result: CryptoRegenerateResult.CryptoRegenerateSuccess,
        apiKey: ApiKey,
        key: CoroutineScope
    ) {
        currentApiKeyRepo.save(apiKey)
        val request: DevicePasswordRecoveryRequest = try {
            val oldPasswordHash = BytesToTextUtil.hexToSha256(oldPwdBytes)
            val personalKeysRequest = EncryptedPersonalKeySetRequest(
                encryptionHelper.keySet().keyId(),
                EncryptionHelper.encode(encryptionHelper.keySet().rawBytes() ?: ByteArray(0))
            )
            DevicePasswordRecoveryRequest(
                newPassword,
                oldPasswordHash,
                personalKeysRequest,
                loadChangePasswordModel(),
                result.salt,
                result.hmacSalt
            )
        } catch (e: IllegalStateException) {
            restoreSavedCredentials()
            callback.onMigrationNewPasswordUnexpectedError()
            return
        }
        when (val restoreResult = devicePasswordRecoveryApiRepo.recover(request)) {
            is DevicePasswordRecoveryResult.Success -> {
                val data = restoreResult.data
                // The response's username is replaced by the current api key's username before the
                // new ApiKey is built from it.
                data.username = apiKey.username
                val updatedApiKey = ApiKey(
                    data.username,
                    data.token,
                    data.salt,
                    data.hmacSalt
                )
                currentApiKeyRepo.save(updatedApiKey)

                saveBulkModel(data.terminalObjects)
                // This call clears the timer again and switches the enter-password screen to
                // progress. Its outcome is reported through the same callbacks.
                migrateEnterPassword(
                    oldPwdBytes = oldPwdBytes,
                    key = key,
                )
            }
            is DevicePasswordRecoveryResult.Throttled -> {
                // Restores first, then schedules the countdown as in handleThrottling, but logs
                // nothing.
                restoreSavedCredentials()
                timerRepo.clear()
                timerRepo.schedule(
                    key = key,
                    expirationTimeStamp = System.currentTimeMillis() / 1000 + restoreResult.seconds,
                    listener = this
                )
                callback.onMigrationEnterPasswordThrottlingError(restoreResult.seconds)
                callback.onMigrationNewPasswordThrottlingError(restoreResult.seconds)
            }
            is DevicePasswordRecoveryResult.DetailedError -> {
                restoreSavedCredentials()
                callback.onMigrationNewPasswordDetailedError(restoreResult.message)
            }
            is DevicePasswordRecoveryResult.ServerError -> {
                restoreSavedCredentials()
                callback.onMigrationNewPasswordDetailedError(restoreResult.message)
            }
            DevicePasswordRecoveryResult.NetworkError -> {
                restoreSavedCredentials()
                callback.onMigrationNewPasswordNetworkError()
            }
            is DevicePasswordRecoveryResult.CodeInvalid -> {
                restoreSavedCredentials()
                callback.onMigrationNewPasswordFailedCodeInvalid()
            }
            is DevicePasswordRecoveryResult.CodeExpired -> {
                restoreSavedCredentials()
                callback.onMigrationNewPasswordFailedCodeExpired()
            }
            else -> {
                restoreSavedCredentials()
                callback.onMigrationNewPasswordUnexpectedError()
            }
        }.safeExhaustive
    }

    /**
     * Suspends until encryptionHelper calls one of the two callbacks. It resumes with
     * MigrationSuccess, or with Failed carrying the error message.
     */
    private suspend fun importKeys(apiKey: ApiKey, oldPwdBytes: ByteArray) = suspendCancellableCoroutine<MigrationResult> { cont ->
        encryptionHelper.importKeys(apiKey, oldPwdBytes, object : ImportCallback {
            override fun onSuccess() {
                cont.resume(MigrationResult.MigrationSuccess)
            }
        }, object : EncryptionErrorCallback {
            override fun onError(errorMessage: String) {
                cont.resume(MigrationResult.Failed(errorMessage))
            }
        })
    }

    /**
     * Restores only when an api key is stored and all four saved values are non-null, and does
     * nothing otherwise. It clears the saved fields afterwards, so a second call in a row does
     * nothing.
     */
    private fun restoreSavedCredentials() {
        val apiKey = currentApiKeyRepo.get()
        if (apiKey != null) {
            val salt = savedSalt
            val hmacSalt = savedHmacSalt
            val encKey = savedEncryptionKey
            val hmacKey = savedHmacKey
            if (salt != null && hmacSalt != null && encKey != null && hmacKey != null) {
                apiKey.salt = salt
                apiKey.hmacSalt = hmacSalt
                currentApiKeyRepo.save(apiKey)
                encryptionHelper.keySet().restoreEncryptionKey(encKey)
                encryptionHelper.keySet().restoreHmacKey(hmacKey)
                savedSalt = null
                savedHmacSalt = null
                savedEncryptionKey = null
                savedHmacKey = null
            }
        }
    }

    companion object {
        const val CHUNK_SIZE = 8
        /**
         * updateAllLastConnections writes this id, with the status below, to every stored last
         * connection.
         */
        private const val UNUSED_LAST_CONNECTION_ID: Long = -1
        private const val UNUSED_LAST_CONNECTION_STATUS = 1
    }
}
