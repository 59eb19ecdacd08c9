package com.server.auditor.ssh.client.synchronization

import account.AccessObjectResponse
import account.PeriodResponse
import account.subscription.AccountSettingsStore
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.HistorySyncProcessInteractor
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import app.accounts.AccountAccessStore
import app.accounts.DeletedItemStore
import app.cache.HostInteractionRepository
import app.cache.LastConnectionRepository
import app.sync2.HistorySyncRepository
import app.sync2.VaultSyncRemoteSource
import app.cache.BillingProvider
import app.account.AppSettingsSynchronizer
import app.sync.AppSettingsGetApi
import app.sync.AppSettingsPutApi
import app.di.ServiceLocator
import soldezo.TeamMembersRepository
import app.account.ApiKeyRegenerator
import app.account.ChangePasswordUseCase
import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordRepository
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import crypto.CryptoRegenerateApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs the sync actions against the sync server, one at a time on a background thread, and tells
 * every listener the outcome on the main thread: the HTTP status (-1 for a network error, 0 when
 * nobody is signed in) and a bundle naming the action under "bundle_action". A 490 answer carries
 * the server's message under "bundle_outdated_message", any other failure its body under
 * "bundle_error_body". The account's plan is stored from every bulk account answer (AccountSettingsStore).
 */
class SyncServiceHelper @JvmOverloads constructor(
    private val apiClientFactory: SyncRestApiClientFactory,
    private val worker: Executor = Executors.newSingleThreadExecutor(),
    private val callbacks: Executor = Executor { Handler(Looper.getMainLooper()).post(it) },
) {

    private val listeners = CopyOnWriteArrayList<SyncCallbackResultReceiver>()
    private val generation = AtomicInteger()
    private val json = Json { ignoreUnknownKeys = true }
    private val bulkSync = BulkSync({ TermiusStorage.getInstance().sharedPreferences }, json)
    private val accountSettingsStore by lazy { AccountSettingsStore(Dispatchers.IO, TermiusStorage.getInstance()) }

    fun addListener(listener: SyncCallbackResultReceiver) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: SyncCallbackResultReceiver) {
        listeners.remove(listener)
    }

    /**
     * The account, then with sync on the data (BulkSync), the account's vaults and the connection
     * history; the extra (a request code) comes back in the bundle.
     */
    @JvmOverloads
    fun startFullSync(extraKey: String? = null, extraValue: Int = 0) = run(ACTION_FULL_SYNC) { api, bundle ->
        extraKey?.let { bundle.putInt(it, extraValue) }
        var code = fetchAccount(api, bundle)
        // Sync off (the account screen's switch): the account is read, no data is sent or pulled.
        if (!TermiusStorage.getInstance().isSyncEnabled) return@run code
        if (code in 200..201) {
            code = bulkSync.exchange(api, bundle)
        }
        if (code in 200..201) {
            (VaultSyncRemoteSource(apiClientFactory, Dispatchers.Unconfined).fetchVaults() as? VaultSyncRemoteSource.SyncResult.Success)
                ?.let { BillingProvider.getInstance().storeVaults(it.vaultModels) }
            TermiusStorage.getInstance().syncResultLiveData.postValue("success")
            appSettingsSynchronizer().fetchAppSettingsCode()
            val history = HistorySyncProcessInteractor(
                HistorySyncRepository(apiClientFactory, Dispatchers.Unconfined),
                LastConnectionRepository.getInstance(),
                HostInteractionRepository.getInstance(),
                DeletedItemStore(TermiusStorage.getInstance()),
            ).process()
            bundle.putParcelable(HISTORY_SYNC_RESULT_CODE, history)
        }
        code
    }

    /** A full sync; forced, it forgets the last sync time first, so the server sends every object again. */
    fun reloadAllData(force: Boolean) {
        if (force) TermiusStorage.getInstance().sharedPreferences.edit().remove(BulkSync.KEY_LAST_SYNCED).apply()
        startFullSync()
    }

    /** The team's members from the server, into the team screen's list; forced, the shown ones are dropped first. */
    fun requestTeamMembersList(force: Boolean) = run(ACTION_TEAM_MEMBERS) { _, _ ->
        val members = ServiceLocator.secureStore.apply { if (force) clear() }
        if (members.fetchTeamMembers() is TeamMembersRepository.Result.Success) 200 else 0
    }

    fun startProfileAndBulkSync() = run(ACTION_FULL_PROFILE_BULK_SYNC) { api, bundle -> fetchAccount(api, bundle) }

    /** Tells the server this device is active, with its current push token. */
    fun activateDevice() = run(ACTION_ACTIVATE_DEVICE) { api, _ ->
        api.putDeviceActivationStatus(ServiceLocator.getMobileDeviceStore().createMobileDevice()).code()
    }

    fun getUserProfile() = run(ACTION_GET_USER_PROFILE) { api, bundle -> fetchAccount(api, bundle) }

    // The password change (ChangePasswordPresenter): new key salts, then the change itself, either
    // with the entities encrypted again (startChangePassword) or with the device's key set only
    // (authDevicePassword).

    /** New key salts for the account (ApiKeyRegenerator); 200 once they are stored. */
    fun regenerateCryptoSpec() = run(ACTION_REGENERATE_CRYPTO_SPECS) { _, _ ->
        ApiKeyRegenerator(
            CryptoRegenerateApiRepository(apiClientFactory, Dispatchers.Unconfined),
            AppApiKeyRepository(TermiusStorage.getInstance())
        ).regenerateApiKey()
    }

    /** 201 when the server took the change; 429 with "throttling_seconds"; else the error body. */
    fun startChangePassword(model: ChangePasswordModel) = run(ACTION_CHANGE_PASSWORD) { _, bundle ->
        when (val result = changePasswordUseCase().changePassword(model)) {
            ChangePasswordUseCase.ChangePasswordResult.Success -> 201
            is ChangePasswordUseCase.ChangePasswordResult.ThrottlingError -> 429.also { bundle.putInt("throttling_seconds", result.seconds) }
            is ChangePasswordUseCase.ChangePasswordResult.Failed -> result.resultCode.also { bundle.putString(BUNDLE_ERROR_BODY, result.errorBody) }
        }
    }

    /**
     * The change for an account with a crypto spec: both passwords (encoded as BytesToTextUtil
     * does), the device's personal key set and the new salts; 201 when done, 487 with
     * "otp_token_error_message", else "change_password_error_message".
     */
    fun authDevicePassword(
        oldPassword: ByteArray?,
        newPassword: ByteArray?,
        keyId: String?,
        encodedKey: String?,
        salt: String?,
        hmacSalt: String?,
        hint: String?,
    ) = run(ACTION_CHANGE_PASSWORD_V41) { _, bundle ->
        val model = ChangePasswordModel(
            BytesToTextUtil.encode(newPassword)!!,
            BytesToTextUtil.encode(oldPassword)!!,
            salt,
            hmacSalt,
            emptyList(),
            hint,
            EncryptedPersonalKeySetRequest(keyId, encodedKey),
        ).let { model ->
            // The sign-in proves the password with SRP: a new salt and verifier for the new one.
            val email = TermiusStorage.getInstance().apiKey?.username
            if (email == null || newPassword == null) model else {
                val srpSalt = java.math.BigInteger(1, ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }).toString(16)
                model.copy(srpSalt = srpSalt, srpVerifier = app.sync.LoginResponseParser().createVerifier(srpSalt, email, newPassword))
            }
        }
        when (val result = changePasswordUseCase().changePassword(model)) {
            ChangePasswordUseCase.ChangePasswordResult.Success -> 201
            is ChangePasswordUseCase.ChangePasswordResult.ThrottlingError -> 429
            is ChangePasswordUseCase.ChangePasswordResult.Failed -> result.resultCode.also {
                val message = result.errorBody?.let { body ->
                    runCatching { json.parseToJsonElement(body) as? kotlinx.serialization.json.JsonObject }.getOrNull()
                        ?.values?.firstOrNull()?.let { (it as? kotlinx.serialization.json.JsonArray)?.firstOrNull() ?: it }
                        ?.let { (it as? kotlinx.serialization.json.JsonPrimitive)?.content }
                }
                bundle.putString(if (it == 487) "otp_token_error_message" else "change_password_error_message", message)
            }
        }
    }

    private fun changePasswordUseCase() = TermiusStorage.getInstance().let { storage ->
        ChangePasswordUseCase(ChangePasswordRepository(apiClientFactory, Dispatchers.Unconfined), AppApiKeyRepository(storage), storage)
    }

    fun deleteAllHistory() = run(ACTION_CLEAR_HISTORY) { api, bundle ->
        val response = api.clearHistoryConnections(null)
        if (!response.isSuccessful) bundle.putString(BUNDLE_ERROR_BODY, response.errorBody()?.string())
        response.code()
    }

    private suspend fun fetchAccount(api: SyncRestInterface, bundle: Bundle): Int {
        val response = api.requestBulkAccount()
        // The access objects (title and period) before the account's type, whose change re-reads them.
        response.body()?.let { body ->
            AccountAccessStore(ServiceLocator.keyStore).saveAccessObjects(body.accessObjects.map { accessObject ->
                val period = accessObject["period"] as? kotlinx.serialization.json.JsonObject
                AccessObjectResponse(period?.let { PeriodResponse(it.getValue("start").jsonPrimitive.content, it.getValue("end").jsonPrimitive.content) }, accessObject.getValue("title").jsonPrimitive.content)
            })
        }
        response.body()?.account?.let { account ->
            val details = json.decodeFromJsonElement(AccountResponse.serializer(), account)
            accountSettingsStore.saveAccountDetails(details)
            accountSettingsStore.saveAuthorizedFeatures(details)
            // The account's encryption schema ("v5": the new encryption), for the new-crypto migration.
            (account as? kotlinx.serialization.json.JsonObject)?.get("encryption_schema_version")
                ?.let { (it as? kotlinx.serialization.json.JsonPrimitive)?.content }
                ?.let { encryption.EncryptionSchemaVersionRepository(TermiusStorage.getInstance()).saveSchemaVersion(it) }
        }
        // The team's name (none out of a team), which the team's rows show (the keychain's multi-key).
        response.body()?.let { body ->
            TermiusStorage.getInstance().setTeamName((body.team?.get("name") as? kotlinx.serialization.json.JsonPrimitive)?.content)
        }
        if (!response.isSuccessful) {
            val body = response.errorBody()?.string().orEmpty()
            if (response.code() == 490) {
                val model = runCatching { json.decodeFromString(MinimalVersionErrorModel.serializer(), body) }.getOrNull()
                bundle.putString(BUNDLE_OUTDATED_MESSAGE, model?.error?.firstOrNull() ?: "Application is outdated.")
            } else {
                bundle.putString(BUNDLE_ERROR_BODY, body)
            }
        }
        return response.code()
    }

    /** The server's app settings (colour scheme, sync keys) come down with every full sync. */
    private fun appSettingsSynchronizer() = TermiusStorage.getInstance().let { storage ->
        AppSettingsSynchronizer(
            storage,
            storage.insensitiveKeyValueRepository,
            AppSettingsPutApi(apiClientFactory, Dispatchers.IO),
            AppSettingsGetApi(apiClientFactory, Dispatchers.IO)
        )
    }

    /** Drops the actions queued so far: they neither run nor call back (the account was wiped). */
    fun stop() {
        generation.incrementAndGet()
    }

    private fun run(action: String, call: suspend (SyncRestInterface, Bundle) -> Int) {
        val queuedIn = generation.get()
        worker.execute {
            if (queuedIn != generation.get()) return@execute
            val bundle = Bundle().apply { putString(BUNDLE_ACTION, action) }
            val api = apiClientFactory.createAuthenticatedRestApiClient()
            val code = if (api == null) 0 else try {
                runBlocking { call(api, bundle) }
            } catch (e: IOException) {
                -1
            } catch (e: RuntimeException) {
                0
            }
            if (code !in 200..201) TermiusStorage.getInstance().lastErrorCode = code
            callbacks.execute { listeners.forEach { it.onServiceCallback(code, bundle) } }
        }
    }

    companion object {
        const val BUNDLE_ACTION = "bundle_action"
        const val BUNDLE_OUTDATED_MESSAGE = "bundle_outdated_message"
        const val BUNDLE_ERROR_BODY = "bundle_error_body"
        const val HISTORY_SYNC_RESULT_CODE = "HISTORY_SYNC_RESULT_CODE"
        const val ACTION_FULL_SYNC = "action_full_sync"
        const val ACTION_FULL_PROFILE_BULK_SYNC = "action_full_profile_bulk_sync"
        const val ACTION_GET_USER_PROFILE = "action_get_user_profile"
        const val ACTION_CLEAR_HISTORY = "action_clear_history"
        const val ACTION_TEAM_MEMBERS = "action_team_members"
        const val ACTION_ACTIVATE_DEVICE = "action_activate_device"
        const val ACTION_REGENERATE_CRYPTO_SPECS = "action_regenerate_crypto_specs"
        const val ACTION_CHANGE_PASSWORD = "action_change_password"
        const val ACTION_CHANGE_PASSWORD_V41 = "action_change_password_v4.1"
    }
}
