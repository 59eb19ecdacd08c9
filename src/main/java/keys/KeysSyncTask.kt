package keys

import app.di.ServiceLocator
import app.sync.keys.EncryptionHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import soldezo.KeyValidationRepository
import task.PasswordTask
import java.security.GeneralSecurityException
import java.util.concurrent.Executors

/**
 * A password change's key step: this device's personal key set, its private key encrypted with
 * the new password (AES-GCM under a PBKDF2 key from the password and the account's salt), then the
 * password task, on a background thread. [keyData] holds the public key (Base64) and the
 * encrypted private key; both are null when the device has no key set.
 */
class KeysSyncTask {

    interface EncryptionErrorCallback {
        fun onError(message: String)
    }

    class KeyData(val keyId: String?, val keyBytes: ByteArray?)

    @Volatile
    var keyData = KeyData(null, null)
        private set

    fun startKeysSync(apiKey: ApiKey, newPassword: ByteArray, task: PasswordTask, callback: EncryptionErrorCallback) {
        executor.execute {
            try {
                val publicKey = ServiceLocator.teamKeySource.getString(KeyValidationRepository.PUBLIC_KEY, null)
                val privateKey = ServiceLocator.teamKeyStorage.getBytes(KeyValidationRepository.PRIVATE_KEY, byteArrayOf())
                keyData = KeyData(publicKey, if (privateKey.isEmpty()) null else encrypt(privateKey, newPassword, apiKey.salt.orEmpty()))
            } catch (e: GeneralSecurityException) {
                callback.onError(e.message ?: e.toString())
                return@execute
            }
            task.run()
        }
    }

    private fun encrypt(data: ByteArray, password: ByteArray, salt: String): ByteArray =
        EncryptionHelper.seal(EncryptionHelper.deriveKey(password, salt), data)

    companion object {
        private val executor = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun encode(bytes: ByteArray): String = EncryptionHelper.encode(bytes)
    }
}
