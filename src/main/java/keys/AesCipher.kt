package keys

import app.sync.keys.AesEncryptionParams
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts and decrypts single string values with the account's symmetric keys: AES-256-CBC under
 * a key derived from the encryption key and its salt, then HMAC-SHA256 (derived from the HMAC key
 * and its salt) over iv and cipher text. A value is Base64 of iv | cipher text | mac. With
 * encryption disabled values pass through unchanged.
 */
class AesCipher(
    private val isEncryptionEnabled: Boolean,
    keys: AesKeys,
    params: AesEncryptionParams
) {

    /** Builds a cipher for the params it is given. */
    class Factory {
        fun create(isEncryptionEnabled: Boolean, keys: AesKeys, params: AesEncryptionParams): AesCipher =
            AesCipher(isEncryptionEnabled, keys, params)
    }

    private var aesKey: ByteArray? = null
    private var macKey: ByteArray? = null

    init {
        // Keys are derived only when the account has its stored iv and salt and both key/salt pairs.
        if (keys.iv != null && keys.salt != null) {
            aesKey = derive(params.encryptionKey, params.encryptionSalt)
            macKey = derive(params.hmacKey, params.hmacSalt)
        }
    }

    val isInitialized: Boolean
        get() = aesKey != null && macKey != null

    /** Null when the cipher is not initialized or has been disposed. */
    fun encryptValue(value: String?): String? {
        if (value == null || !isEncryptionEnabled) {
            return value
        }
        val key = aesKey ?: return null
        val mac = macKey ?: return null
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val body = iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(body + hmac(mac, body))
    }

    /** Null when the value is not Base64, too short, fails its MAC or doesn't decrypt. */
    fun decryptValue(value: String?): String? {
        if (value == null || !isEncryptionEnabled) {
            return value
        }
        val key = aesKey ?: return null
        val mac = macKey ?: return null
        val data = try {
            Base64.getDecoder().decode(value)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (data.size < IV_SIZE + MAC_SIZE) {
            return null
        }
        val body = data.copyOfRange(0, data.size - MAC_SIZE)
        val tag = data.copyOfRange(data.size - MAC_SIZE, data.size)
        if (!MessageDigest.isEqual(tag, hmac(mac, body))) {
            return null
        }
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(body, 0, IV_SIZE))
            String(cipher.doFinal(body, IV_SIZE, body.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            null
        }
    }

    /** Wipes the derived keys; the cipher can't be used afterwards. */
    fun dispose() {
        aesKey?.fill(0)
        macKey?.fill(0)
        aesKey = null
        macKey = null
    }

    private fun derive(key: ByteArray?, salt: ByteArray?): ByteArray? {
        if (key == null || key.isEmpty() || salt == null || salt.isEmpty()) {
            return null
        }
        return hmac(salt, key)
    }

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray {
        val mac = Mac.getInstance(HMAC)
        mac.init(SecretKeySpec(key, HMAC))
        return mac.doFinal(data)
    }

    private companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        const val HMAC = "HmacSHA256"
        const val IV_SIZE = 16
        const val MAC_SIZE = 32
    }
}
