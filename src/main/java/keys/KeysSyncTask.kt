package keys

import android.util.Base64
import app.di.ServiceLocator
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import soldezo.KeyValidationRepository
import task.PasswordTask
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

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

    private fun encrypt(data: ByteArray, password: ByteArray, salt: String): ByteArray {
        val chars = BytesToTextUtil.toChars(password)
        val spec = PBEKeySpec(chars, salt.toByteArray(Charsets.UTF_8), ITERATIONS, 256)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        spec.clearPassword()
        chars.fill('\u0000')
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return iv + cipher.doFinal(data)
    }

    companion object {
        private const val ITERATIONS = 10_000
        private val executor = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
