/*
 * Runs a password change as a chain of sync-service steps whose results all come back through one
 * result receiver. changePassword saves the current keys and salts, registers the receiver, then
 * starts either a crypto-spec regeneration or a full sync. A successful full sync leads to
 * regeneration. A regeneration result of 200 starts a KeysSyncTask, whose PasswordTask calls
 * runPasswordChange. That step either sends a device-password auth request or builds an encrypted
 * ChangePasswordModel and starts the change-password request. Each reported outcome detaches the
 * receiver first, and several error paths write the saved keys and salts back through
 * applyCachedKeys.
 */
package account.security

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.Base64
import apikey.ApiKeyPersister
import app.cache.LastConnectionRepository
import keys.AesCipher
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.HistorySyncProcessInteractor
import com.server.auditor.ssh.client.synchronization.FailedToEncryptException
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import app.crypto.KeyPairCrypto
import app.crypto.MemberCrypto
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.sync.ChangePasswordModelProvider
import app.sync.keys.AesEncryptionParams
import app.sync.keys.BytesToTextUtil
import keys.CryptoSystem
import keys.KeyPairParams
import keys.KeysSyncTask
import keys.PersonalCryptor
import app.sync2.EncryptionKeysRepository
import keysync.GetTeamKeysResult
import app.sync2.VaultSyncRemoteSource
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import app.logging.ErrorLogger
import task.PasswordTask
import soldezo.KeyValidationRepository
import app.vault.ui.PersonalVaultKeyData
import java.io.IOException
import javax.crypto.SecretKey

class ChangePasswordPresenter(private val callback: ChangePasswordView) {

    /**
     * The passwords and the hint (passwordTag) are held here between changePassword and the later
     * callbacks; handleRegenerateCryptoResult requires newPasswordBytes to be set.
     */
    private var newPasswordBytes: ByteArray? = null
    private var oldPasswordBytes: ByteArray? = null
    private var passwordTag: String? = null
    /**
     * Snapshot filled by cacheKeys before the first sync step and written back by applyCachedKeys
     * on error paths.
     */
    private var encryptionKey: ByteArray? = null
    private var hmacKey: ByteArray? = null
    private var salt: String? = null
    private var hmacSalt: String? = null

    private val storage: TermiusStorage = TermiusStorage.getInstance()
    private val cryptoSerializer: Json = ServiceLocator.json
    private val dbManager: ServiceContainer = ServiceContainer.getInstance()
    private val syncServiceHelper: SyncServiceHelper = dbManager.syncServiceHelper
    private val passwordChangeProcessor = EncryptionKeysRepository(
        ServiceLocator.syncApiClientFactory,
        ServiceLocator.coroutineDispatcher,
        KeyValidationRepository(ServiceLocator.teamKeyStorage, ServiceLocator.teamKeySource)
    )
    private val syncRepository = LastConnectionRepository.getInstance()
    /**
     * The listener is detached before reporting, so broadcasts that arrive after a keys-sync error
     * no longer reach the view.
     */
    private val progressListener = object : KeysSyncTask.EncryptionErrorCallback {
        override fun onError(message: String) {
            unregisterListener()
            callback.onSyncError(message)
        }
    }
    /**
     * Results without a data bundle are dropped; all others go to onSyncResult, which dispatches
     * on the bundle's action string.
     */
    private val resultReceiver = SyncCallbackResultReceiver { resultCode, resultData ->
        resultData?.let { onSyncResult(this, resultCode, it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun syncSharedEntities() {
        // runBlocking holds the calling thread until every stored connection has been rewritten.
        runBlocking {
            for (m in syncRepository.getLastConnections()) {
                // Each stored connection is kept with idOnServer -1 and status 1, so the next sync
                // sends it again.
                val clone = m.copy(idOnServer = -1, status = 1)
                syncRepository.update(clone)
            }
        }
    }

    /**
     * Handles the "action_change_password" result. RESULT_OK (-1) refreshes the profile. 201 marks
     * connections for resending and starts profile and bulk sync. 429 passes "throttling_seconds",
     * which Bundle.getInt reads as 0 when absent. Any other code passes the raw error body to
     * handleApiError.
     */
    private fun handleChangePasswordResult(resultCode: Int, resultData: Bundle) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                syncServiceHelper.getUserProfile()
                unregisterListener()
                callback.onSuccess()
            }
            201 -> {
                syncSharedEntities()
                syncServiceHelper.startProfileAndBulkSync()
                unregisterListener()
                callback.onPasswordChanged()
            }
            429 -> {
                unregisterListener()
                callback.onThrottled(resultData.getInt("throttling_seconds"))
            }
            else -> {
                val errorMessage = resultData.getString("bundle_error_body")
                handleApiError(resultCode, errorMessage)
            }
        }
    }

    /**
     * Handles the v4.1 action, where only 201 counts as success; every other code goes to
     * handleChangePasswordError.
     */
    private fun handleChangePasswordV41Result(resultCode: Int, resultData: Bundle) {
        if (resultCode == 201) {
            syncServiceHelper.getUserProfile()
            unregisterListener()
            callback.onPasswordChanged()
        } else {
            handleChangePasswordError(resultCode, resultData)
        }
    }

    /**
     * The task captures this presenter and the api key, so runPasswordChange sees the state that
     * was current when the keys sync started.
     */
    private fun createPasswordTask(sri: ApiKey, apiTask: KeysSyncTask) =
        PasswordTask { runPasswordChange(apiTask, this@ChangePasswordPresenter, sri) }

    private fun handleRegenerateCryptoResult(resultCode: Int) {
        val sri = storage.apiKey

        // Only code 200 with a stored api key continues. For example, 200 with a null apiKey
        // reaches handleFailure(200, ""), and because RESULT_OK is -1, this ends in
        // onUnknownError.
        if (resultCode == 200 && sri != null) {
            val apiTask = KeysSyncTask()
            // checkNotNull throws IllegalStateException if changePassword never set the password;
            // the !! below relies on this check.
            checkNotNull(newPasswordBytes) { "New password is null" }
            apiTask.startKeysSync(
                sri,
                newPasswordBytes!!,
                createPasswordTask(sri, apiTask),
                progressListener
            )
        } else {
            handleFailure(resultCode, "")
        }
    }

    private fun handleHistorySyncResult(resultCode: Int, resultData: Bundle) {
        // API 33 and later use the typed getParcelable overload and older releases use the
        // deprecated one; both return null for a missing key, and null fails the Success check
        // below.
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resultData.getParcelable(
                "HISTORY_SYNC_RESULT_CODE",
                HistorySyncProcessInteractor.HistorySyncProcessResultCode::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            resultData.getParcelable<HistorySyncProcessInteractor.HistorySyncProcessResultCode>(
                "HISTORY_SYNC_RESULT_CODE"
            )
        }

        // On success, the regeneration result later returns as "action_regenerate_crypto_specs".
        if (code is HistorySyncProcessInteractor.HistorySyncProcessResultCode.Success) {
            syncServiceHelper.regenerateCryptoSpec()
        } else {
            handleFailure(resultCode, "")
        }
    }

    private fun buildChangePasswordModel(
        cryptor: PersonalCryptor,
        passwordHint: String?,
        publicKey: String?,
        privateKey: String?
    ): ChangePasswordModel {
        // Both passwords are text-encoded, and !! throws if encode returns null. The salts are
        // read from storage at this moment, not from the cached snapshot.
        return ChangePasswordModel(
            BytesToTextUtil.encode(newPasswordBytes)!!,
            BytesToTextUtil.encode(oldPasswordBytes)!!,
            storage.salt,  //current
            storage.hmacSalt, //current
            buildAllModels(cryptor),
            passwordHint,
            EncryptedPersonalKeySetRequest(publicKey, privateKey)
        )
    }

    /**
     * Writes the snapshot from cacheKeys back to storage and re-persists the api key with the
     * saved salts; the two !! throw if no api key or key-value storage is present.
     */
    private fun applyCachedKeys() {
        storage.saveEncryptionKey(encryptionKey)
        storage.saveHmacKey(hmacKey)
        val storageInteractor = storage.keyValueStorage
        val apiKey = storage.apiKey!!
        apiKey.salt = salt
        apiKey.hmacSalt = hmacSalt
        ApiKeyPersister.instance.persist(storageInteractor!!, apiKey)
    }

    private fun registerListener() {
        syncServiceHelper.addListener(resultReceiver)
    }

    /**
     * changePassword calls this before starting any sync step, so the snapshot holds the keys and
     * salts from before the change.
     */
    private fun cacheKeys() {
        salt = storage.salt
        hmacSalt = storage.hmacSalt
        encryptionKey = storage.encryptionKeySyncSafely
        hmacKey = storage.getHMacKeySyncSafely()
    }

    private fun unregisterListener() {
        syncServiceHelper.removeListener(resultReceiver)
    }

    /**
     * Blocks while fetching team keys with a client built for the given api key; the caller checks
     * hasError and keyData on the result.
     */
    private fun createApiClient(sri: ApiKey): GetTeamKeysResult {
        val client = ServiceLocator.syncApiClientFactory.createCustomApiKeyApiClient(sri)
        return passwordChangeProcessor.syncTeamKeysBlocking(client)
    }

    private fun buildAllModels(cryptor: PersonalCryptor): List<EntityChangePasswordModel> =
        ChangePasswordModelProvider.encryptedModels(dbManager, cryptor)

    /**
     * Maps the status to a view callback: -1 gives onSuccess, 0 gives onFailure, 400 gives
     * onServerError with the message, and anything else gives onUnknownError (for example 401).
     */
    private fun handleFailure(status: Int, errorMessage: String?) {
        unregisterListener()
        when (status) {
            Activity.RESULT_OK -> callback.onSuccess()
            Activity.RESULT_CANCELED -> callback.onFailure()
            400 -> {
                callback.onServerError(errorMessage)
            }
            else -> callback.onUnknownError()
        }
    }

    private fun handleLoginError(status: Int, errorMessage: String?) {
        var errorModel: UserLoginErrorModel? = null
        // A null or empty body skips parsing. kotlinx SerializationException extends
        // IllegalArgumentException, so malformed JSON is logged and treated as having no model.
        if (errorMessage != null && errorMessage.isNotEmpty()) {
            try {
                errorModel = cryptoSerializer.decodeFromString<UserLoginErrorModel>(errorMessage)
            } catch (ex: IllegalArgumentException) {
                ErrorLogger.instance.e(ex)
            }
        }
        // Only an auth-blocked model skips restoring the cached keys; every other case restores
        // them and reports through handleFailure.
        if (errorModel != null && errorModel.isAuthBlocked) {
            unregisterListener()
            callback.onAuthBlocked()
        } else {
            applyCachedKeys()
            handleFailure(status, "")
        }
    }

    private fun handleOtpError(errorMessage: String?) {
        unregisterListener()
        applyCachedKeys()
        var errorModel: AuthyTokenErrorModel? = null
        if (errorMessage != null && errorMessage.isNotEmpty()) {
            try {
                errorModel = cryptoSerializer.decodeFromString<AuthyTokenErrorModel>(errorMessage)
            } catch (ex: java.lang.IllegalArgumentException) {
                ErrorLogger.instance.e(ex)
            }
        }
        // Shows the first Authy error message when one is present, otherwise the generic OTP error
        // string.
        val errorString = if (errorModel != null) {
            errorModel.authyErrors?.firstOrNull()
                ?: TermiusApplication.getInstance().getString(R.string.otp_invalid_error)
        } else {
            TermiusApplication.getInstance().getString(R.string.otp_invalid_error)
        }
        callback.showOtpError(errorString)
    }

    private fun handleApiError(status: Int, errorMessage: String?) {
        try {
            val sri = TermiusStorage.getInstance().apiKey
            // Status 487 is treated as an OTP error only when an api key is stored; without one it
            // takes the login-error path.
            if (status == 487 && sri != null) {
                handleOtpError(errorMessage)
            } else {
                handleLoginError(status, errorMessage)
            }
        } catch (ex: Exception) {
            ErrorLogger.instance.e(ex)
            applyCachedKeys()
            handleFailure(status, "")
        }
    }

    private fun handleChangePasswordError(status: Int, resultData: Bundle) {
        when (status) {
            487 -> {
                unregisterListener()
                applyCachedKeys()
                // Bundle.getString with a default returns the generic OTP text when the key is
                // absent or mapped to null.
                val errorString = resultData.getString(
                    "otp_token_error_message",
                    TermiusApplication.getInstance().getString(R.string.otp_invalid_error)
                )!!
                callback.showOtpError(errorString)
            }
            // In this handler 429 is reported as auth blocked, whereas handleChangePasswordResult
            // reports it as throttling.
            429 -> {
                unregisterListener()
                callback.onAuthBlocked()
            }
            else -> {
                handleFailure(
                    status,
                    resultData.getString("change_password_error_message", "")
                )
            }
        }
    }

    /**
     * Combines the key pair from the fetched vault key data with the stored AES keys and salts;
     * the salts are Base64-decoded with NO_WRAP.
     */
    private fun createPersonalCryptor(apiTask: PersonalVaultKeyData): PersonalCryptor {
        val asymmetricData = KeyPairParams(
            apiTask.publicKey,
            apiTask.privateKey,
            apiTask.encryptionKey,
            null,
            KeyPairCrypto.Factory()
        )
        val symmetricData = AesEncryptionParams(
            storage.encryptionKeySyncSafely,
            storage.getHMacKeySyncSafely(),
            Base64.decode(storage.salt, Base64.NO_WRAP),
            Base64.decode(storage.hmacSalt, Base64.NO_WRAP),
            AesCipher.Factory()
        )
        val cryptoSystem = CryptoSystem(false, asymmetricData, symmetricData)

        val cryptor = PersonalCryptor(cryptoSystem, storage.hasCryptoSpec(), "Owner")
        // A nonzero initStatus means setup failed. The cryptor is closed before throwing, and
        // runPasswordChange catches the IllegalStateException.
        if (cryptoSystem.initStatus != 0) {
            cryptor.close()
            throw IllegalStateException("Personal cryptor initialization failed")
        }
        return cryptor
    }

    /**
     * The receiver is registered before any step starts so no result is missed. A stored crypto
     * spec goes straight to regeneration; otherwise a full sync runs first and its success
     * triggers regeneration.
     */
    fun changePassword(newPassword: ByteArray, oldPassword: ByteArray, hint: String?) {
        registerListener()
        this.newPasswordBytes = newPassword
        this.oldPasswordBytes = oldPassword
        this.passwordTag = hint
        cacheKeys()

        if (storage.hasCryptoSpec()) {
            syncServiceHelper.regenerateCryptoSpec()
        } else {
            syncServiceHelper.startFullSync()
        }
    }

    fun stop() {
        unregisterListener()
    }

    interface ChangePasswordView {
        fun onSuccess()
        fun onPasswordChanged()
        fun onFailure()
        fun onServerError(message: String?)
        fun onAuthBlocked()
        fun onThrottled(seconds: Int)
        fun onSyncError(fullErrorMessage: String)
        fun onUnknownError()
        fun showOtpError(otpError: String)
    }

    companion object {

        private fun runPasswordChange(
            apiTask: KeysSyncTask,
            presenter: ChangePasswordPresenter,
            sri: ApiKey
        ) {
            // Missing key bytes become an empty array before encoding.
            val privateKeyBytes: ByteArray = apiTask.keyData.keyBytes ?: ByteArray(0)
            // With a crypto spec, the change is sent as a device-password auth request using the
            // current salts, and its outcome arrives later through the receiver.
            if (presenter.storage.hasCryptoSpec()) {
                presenter.syncServiceHelper.authDevicePassword(
                    presenter.oldPasswordBytes,
                    presenter.newPasswordBytes,
                    apiTask.keyData.keyId,
                    KeysSyncTask.encode(privateKeyBytes),
                    presenter.storage.salt,
                    presenter.storage.hmacSalt,
                    presenter.passwordTag
                )
                return
            }
            // Without a stored user key pair, the change stops here and the view gets onFailure.
            if (presenter.storage.userPublicKey == null || presenter.storage.userPrivateKey == null) {
                presenter.unregisterListener()
                presenter.callback.onFailure()
                return
            }
            try {
                val type = presenter.createApiClient(sri)
                val apiTaskData = type.keyData
                if (type.hasError || apiTaskData == null) {
                    presenter.unregisterListener()
                    presenter.callback.onFailure()
                    return
                }
                // The cryptor is closed in the finally block below once the model is built,
                // whether building succeeded or threw.
                val cryptor = presenter.createPersonalCryptor(apiTaskData)
                val request: ChangePasswordModel
                try {
                    request = presenter.buildChangePasswordModel(
                        cryptor,
                        presenter.passwordTag,
                        apiTask.keyData.keyId,
                        KeysSyncTask.encode(privateKeyBytes)
                    )
                } catch (exception: IllegalAccessException) {
                    ErrorLogger.instance.e(exception)
                    presenter.unregisterListener()
                    presenter.callback.onFailure()
                    return
                } catch (exception: FailedToEncryptException) {
                    ErrorLogger.instance.e(exception)
                    presenter.unregisterListener()
                    presenter.callback.onFailure()
                    return
                } finally {
                    cryptor.close()
                }

                // The outcome of this request arrives later through the receiver, not as a return
                // value.
                presenter.syncServiceHelper.startChangePassword(request)
            } catch (exception: IOException) {
                ErrorLogger.instance.e(exception)
                presenter.unregisterListener()
                presenter.callback.onFailure()
            } catch (ex: IllegalStateException) {
                ErrorLogger.instance.e(ex)
                presenter.unregisterListener()
                presenter.callback.onFailure()
            }
        }

        private fun onSyncResult(presenter: ChangePasswordPresenter, resultCode: Int, resultData: Bundle) {
            // A result without "bundle_action" is ignored, and actions not listed here have no
            // effect.
            when (resultData.getString("bundle_action") ?: return) {
                "action_change_password" -> presenter.handleChangePasswordResult(
                    resultCode,
                    resultData
                )
                "action_change_password_v4.1" -> presenter.handleChangePasswordV41Result(
                    resultCode,
                    resultData
                )
                "action_full_sync", "action_first_sync" -> presenter.handleHistorySyncResult(
                    resultCode,
                    resultData
                )
                "action_regenerate_crypto_specs" -> presenter.handleRegenerateCryptoResult(
                    resultCode
                )
            }
        }
    }

}
