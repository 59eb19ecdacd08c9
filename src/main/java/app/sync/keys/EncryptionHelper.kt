package app.sync.keys

import android.util.Base64
import app.account.ImportCallback
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The account's symmetric keys on this device: derived from the password and the API key's salts
 * (PBKDF2), kept in the app's storage, and the personal key set
 * they protect.
 */
class EncryptionHelper(private val storage: TermiusStorage) {

    interface EncryptionErrorCallback {
        fun onError(errorMessage: String)
    }

    /** The stored keys and this device's personal key set. */
    inner class KeySet {
        fun encryptionKey(): SecretKey? = storage.encryptionKeySyncSafely?.let { SecretKeySpec(it, "AES") }

        fun hmacKey(): SecretKey? = storage.getHMacKeySyncSafely()?.let { SecretKeySpec(it, "HmacSHA256") }

        /** The personal public key (Base64), or null without a key set. */
        fun keyId(): String? = storage.userPublicKey

        /** The personal private key encrypted with the stored encryption key (AES-GCM, iv first), or null. */
        fun rawBytes(): ByteArray? {
            val privateKey = storage.userPrivateKey ?: return null
            val key = storage.encryptionKeySyncSafely ?: return null
            return seal(key, privateKey)
        }

        fun restoreEncryptionKey(key: SecretKey) = storage.saveEncryptionKey(key.encoded)

        fun restoreHmacKey(key: SecretKey) = storage.saveHmacKey(key.encoded)
    }

    fun keySet(): KeySet = KeySet()

    /** Derives both keys from the password with the API key's salts and stores them. */
    fun importKeys(apiKey: ApiKey, password: ByteArray, callback: ImportCallback, errorCallback: EncryptionErrorCallback) {
        val salt = apiKey.salt
        val hmacSalt = apiKey.hmacSalt
        if (salt.isNullOrEmpty() || hmacSalt.isNullOrEmpty()) {
            errorCallback.onError("The account has no key salts")
            return
        }
        try {
            val encryptionKey = deriveKey(password, salt)
            val hmacKey = deriveKey(password, hmacSalt)
            storage.saveEncryptionKey(encryptionKey)
            storage.saveHmacKey(hmacKey)
        } catch (e: GeneralSecurityException) {
            errorCallback.onError(e.message ?: e.toString())
            return
        }
        callback.onSuccess()
    }

    companion object {
        private const val ITERATIONS = 10_000

        @JvmStatic
        fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

        /** A 256-bit key from the password and a salt (PBKDF2 with HMAC-SHA256). */
        @JvmStatic
        fun deriveKey(password: ByteArray, salt: String): ByteArray {
            val chars = BytesToTextUtil.toChars(password)
            val spec = PBEKeySpec(chars, salt.toByteArray(Charsets.UTF_8), ITERATIONS, 256)
            try {
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            } finally {
                spec.clearPassword()
                chars.fill('\u0000')
            }
        }

        /** [data] encrypted with the AES [key] (AES-GCM, the 12-byte iv first). */
        @JvmStatic
        fun seal(key: ByteArray, data: ByteArray): ByteArray {
            val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            return iv + cipher.doFinal(data)
        }
    }
}
