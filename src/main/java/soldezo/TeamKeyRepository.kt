/*
 * Synchronises the account's personal and team encryption keys and reports the outcome as a
 * SyncResult. syncTeamKeys first fetches the personal key set on the network dispatcher and
 * validates its public key. When team keys are enabled and a personal key exists, it fetches the
 * vault encryption keys and decrypts each one with the stored private key, using key-pair or
 * member crypto as storage selects. Along the way the has-team-key flag is written to preferences.
 * When team keys are enabled but there is no personal key, the flag is cleared and the sync is
 * marked finished.
 */
package soldezo

import android.content.SharedPreferences
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import app.accounts.VaultsUseCase
import app.crypto.KeyPairCrypto
import app.crypto.MemberCrypto
import app.di.KeyValueRepository
import app.sync.keys.KeyCodec
import app.vault.ui.PersonalVaultKeyData
import app.vault.ui.VaultKeyData
import com.server.auditor.ssh.client.app.TermiusStorage
import app.accounts.EncryptionKeyModel as EncryptionKeyApiModel
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger
import retrofit2.Response

class TeamKeyRepository(
        private val networkDispatcher: CoroutineDispatcher,
        private val sharedPreferences: KeyValueRepository,
        private val syncInProgressLiveData: MutableLiveData<Boolean>,
        private val termiusStorage: TermiusStorage,
        private val keyValidationRepository: KeyValidationRepository,
        private val vaultsApiInteractor: VaultsUseCase,
        private val cryptoSystemFromKeyPairFactory: KeyPairCrypto.Factory,
        private val cryptoSystemForMemberFactory: MemberCrypto.Factory
) {
    companion object {
        private const val HAS_TEAM_KEY = "key_account_has_team_key"
    }

    /**
     * The personal key is fetched even when team keys are disabled, because it is reported either
     * way. For example, team keys disabled plus a valid personal key gives personalKeyOnly, while
     * team keys enabled with no personal key clears the flag and gives noKeys.
     */
    suspend fun syncTeamKeys(sri: SyncRestInterface): SyncResult {
        val personalKey = fetchPersonalKey(sri)
        return when {
            !termiusStorage.isTeamKeyEnabled() -> {
                personalKey?.let {
                    SyncResult.personalKeyOnly(it)
                } ?: SyncResult.noKeys()
            }
            personalKey != null -> handleTeamKeys(personalKey)
            else -> clearTeamKey().run {
                SyncResult.noKeys()
            }
        }
    }

    /**
     * runBlocking holds the calling thread until the whole network and decrypt sequence finishes.
     */
    fun syncTeamKeysBlocking(resetInterface: SyncRestInterface): SyncResult = runBlocking {
        syncTeamKeys(resetInterface)
    }

    // Returns null as soon as one of the keys cannot be decrypted.
    private fun convertKeys(list: List<EncryptionKeyApiModel>): List<VaultKeyData>? {
        // This flag is written to the storage's own preferences, not to the KeyValueRepository
        // that clearTeamKey and markSyncFinished write to.
        val sharedPreferences = termiusStorage.sharedPreferences
        val editor = sharedPreferences.edit()
        val privateKey = termiusStorage.privateKey
        val teamKeys = arrayListOf<VaultKeyData>()
        // Each decrypt overwrites the flag. With three keys that all decrypt it ends true. If the
        // second one fails, it is set false, null is returned and the third is never tried.
        list.forEach {
            val decryptedKey = decryptKey(privateKey, editor, it.toEncryptedKey())
            if (decryptedKey != null) {
                // The public key for the result is decoded as plain Base64, while decryption
                // decodes it through KeyCodec.
                teamKeys.add(VaultKeyData(
                        it.originalKey, decryptedKey, it.isDefault, it.role, Base64.decode(it.encryptedWith.publicKey, Base64.DEFAULT)
                ))
            } else {
                editor.putBoolean(HAS_TEAM_KEY, false).apply()
                return null
            }
        }
        return teamKeys
    }


    private fun EncryptionKeyApiModel.toEncryptedKey() = EncryptedEncryptionKey(
            originalKey, encryptedKey, encryptedWith)


    private suspend fun fetchPersonalKey(
            sri: SyncRestInterface
    ): PersonalVaultKeyData? {
        val myEncryptedKeySetResponse = withContext(networkDispatcher) {
            sri.fetchMyEncryptedKeySet()
        }
        return if (isKeySetValid(myEncryptedKeySetResponse)) {
            // A null body still yields null, even though isKeySetValid has already inspected it.
            val keySet = myEncryptedKeySetResponse.body() ?: return null
            // Any validation exception becomes null, so the caller treats it as having no personal
            // key.
            try {
                keyValidationRepository.validateKey(keySet.publicKey)
            } catch (e: Exception) {
                null
            }
        } else null
    }

    private fun logNotFound(code: Int) {
        // Only a 404 is logged; every other failing status is dropped silently.
        if (code == 404) {
            ErrorLogger.logError("Encryption key does not exist")
        }
    }

    private fun decryptKey(
            privateKey: ByteArray?,
            editor: SharedPreferences.Editor,
            key: EncryptedEncryptionKey
    ): ByteArray? {
        val encrypted = KeyCodec.decode(key.encryptedKey)
        // The encryption mode is read from storage for each key, so one list is handled in a
        // single mode only as long as that setting does not change.
        return if (termiusStorage.isKeyPairEncryption()) {
            decryptFromKeyPair(encrypted, key.encryptedWith.publicKey, privateKey, editor)
        } else {
            decryptForMember(encrypted, privateKey, key.encryptedWith.publicKey, editor)
        }
    }

    private fun decryptForMember(
            encrypted: ByteArray,
            privateKey: ByteArray?,
            publicKey: String,
            editor: SharedPreferences.Editor
    ): ByteArray? {
        val keyPair = KeyCodec.decode(publicKey)
        val keyPairCrypto = cryptoSystemForMemberFactory.createFromKeys(keyPair, privateKey, encrypted)
        // A nonzero last error means the key could not be used. The crypto object is disposed by
        // this call either way.
        return if (keyPairCrypto.getLastErrorAndDispose() != 0) {
            editor.putBoolean(HAS_TEAM_KEY, false).apply()
            null
        } else {
            editor.putBoolean(HAS_TEAM_KEY, true).apply()
            encrypted
        }
    }

    private fun decryptFromKeyPair(
            encrypted: ByteArray,
            publicKey: String,
            privateKey: ByteArray?,
            editor: SharedPreferences.Editor
    ): ByteArray? {
        val keyPair = KeyCodec.decode(publicKey)
        val keyPairCrypto = cryptoSystemFromKeyPairFactory.createFromKeys(keyPair, privateKey)
        // Decrypt has to run before the last error is read. Success needs both a zero error and a
        // non-null result.
        val decrypted = keyPairCrypto.decrypt(encrypted)
        return if (keyPairCrypto.getLastErrorAndDispose() == 0 && decrypted != null) {
            editor.putBoolean(HAS_TEAM_KEY, true).apply()
            encrypted
        } else {
            editor.putBoolean(HAS_TEAM_KEY, false).apply()
            null
        }
    }

    private fun isKeySetValid(response: Response<EncryptedPersonalKeySet>): Boolean {
        val keySet = response.body()
        // An unsuccessful response is false. A successful one is false if the body, its publicKey
        // or the key string is null or empty.
        return when {
            !response.isSuccessful -> {
                logNotFound(response.code())
                false
            }
            else -> keySet?.publicKey?.isNotEmpty() ?: false
        }
    }

    private suspend fun fetchVaults() = vaultsApiInteractor.fetchEncryptionKeys()

    private fun markSyncFinished() {
        sharedPreferences.edit().putBoolean("sync_in_progress", false).apply()
        // postValue lets this run off the main thread, and observers get false asynchronously.
        syncInProgressLiveData.postValue(false)
    }

    /**
     * Always returns null; callers use it only for its preference and sync-finished side effects.
     */
    private fun clearTeamKey(): ByteArray? {
        sharedPreferences.edit().putBoolean(HAS_TEAM_KEY, false).apply()
        markSyncFinished()
        return null
    }

    private fun buildSyncResult(
            result: VaultsUseCase.VaultsResult.KeysForVaultsSuccess,
            personalKey: PersonalVaultKeyData
    ): SyncResult {
        // An empty key list counts as success without team keys, which is distinct from a decrypt
        // failure.
        if (result.encryptionKeyData.isEmpty()) return SyncResult.withoutTeamKeys(personalKey)
        val teamKeys = convertKeys(result.encryptionKeyData) ?: return SyncResult.failed(personalKey)
        return SyncResult.withTeamKeys(personalKey, teamKeys)
    }

    private suspend fun handleTeamKeys(personalKey: PersonalVaultKeyData): SyncResult {
        // A thrown exception or a null result from fetchVaults gives withoutTeamKeys, not failed.
        // Only a result of a different type gives failed.
        val vaultsResult = runCatching { fetchVaults() }.getOrNull() ?: return SyncResult.withoutTeamKeys(personalKey)
        return when (vaultsResult) {
            is VaultsUseCase.VaultsResult.KeysForVaultsSuccess -> buildSyncResult(vaultsResult, personalKey)
            is VaultsUseCase.VaultsResult.Failed -> SyncResult.failed(personalKey)
            else -> SyncResult.failed(personalKey)
        }
    }
}
