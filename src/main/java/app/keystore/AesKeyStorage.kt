/*
 * Keeps byte values encrypted with an AES-256 GCM key held in the Android keystore under a fixed
 * alias, and saves each one as a Base64 string in the key/value repository. initialize must run
 * before any read or write. It loads the keystore, creates the key when the alias is absent, then
 * fills keyEntry, which every cipher is built from. A write encrypts with a new cipher and
 * prefixes the IV that cipher produced through CipherPayloadCodec. A read reverses those steps.
 * Public keys pass through toStorageKey before they reach the repository.
 */
package app.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.di.KeyValueRepository
import app.sync.keys.toStorageKey
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class AesKeyStorage(
    private val androidKeyStore: KeyStore,
    private val keyValueRepository: KeyValueRepository
) : KeyValueStorage() {

    private val keyAlias: String = "termius_secret_key_api23_v1"

    /**
     * Set only by loadKeyEntry, so any encrypt or decrypt before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var keyEntry: KeyStore.SecretKeyEntry
    /**
     * Must match the GCM block mode and no-padding setting given to the key in generateKey, or the
     * keystore refuses to initialize the cipher.
     */
    private val transformation = "AES/GCM/NoPadding"

    private val codec = CipherPayloadCodec()

    override fun initialize() {
        // ensureKey must come first so that getEntry in loadKeyEntry finds an entry; otherwise the
        // cast there throws.
        ensureKey()
        loadKeyEntry()
    }

    /**
     * The result of toStorageKey is asserted non-null, so a key it cannot map throws here rather
     * than returning the default.
     */
    override fun getBytes(key: String, defaultValue: ByteArray): ByteArray = decryptValue(toStorageKey(key)!!, defaultValue)

    override fun putBytes(key: String, value: ByteArray) = encryptAndStore(toStorageKey(key)!!, value)

    override fun removeEntry(key: String) = removeValue(toStorageKey(key)!!)

    /**
     * Counts only an existing, non-empty string; it does not decrypt, so an unreadable payload
     * still reports true.
     */
    override fun hasValue(key: String): Boolean {
        val encodedKey = toStorageKey(key)
        return keyValueRepository.contains(encodedKey) && keyValueRepository.getString(encodedKey, "").isNullOrEmpty().not()
    }

    override fun getKeyValueRepository(): KeyValueRepository = keyValueRepository

    private fun loadKeyEntry() {
        androidKeyStore.load(null)
        keyEntry = androidKeyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
        // The cipher is discarded; building it makes initialize fail at once if the loaded key
        // cannot be used for encryption.
        createEncryptCipher()
    }

    private fun ensureKey() {
        androidKeyStore.load(null)
        // An existing key is reused, so values written in earlier runs stay readable.
        if (androidKeyStore.isKeyEntry(keyAlias).not()) {
            generateKey()
        }
    }

    private fun generateKey() {
        // Using the keystore's provider creates the key inside the keystore, where it is reached
        // only through its alias.
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, androidKeyStore.provider)
        val parameterSpec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGenerator.init(parameterSpec)
        keyGenerator.generateKey()
    }

    private fun createEncryptCipher(): Cipher {
        return Cipher.getInstance(transformation).apply {
            init(Cipher.ENCRYPT_MODE, keyEntry.secretKey)
        }
    }

    private fun createDecryptCipher(iv: ByteArray): Cipher {
        return Cipher.getInstance(transformation).apply {
            // The IV comes from the stored payload and the tag is 128 bits; an altered payload
            // fails authentication in doFinal.
            val spec = GCMParameterSpec(128, iv)
            init(Cipher.DECRYPT_MODE, keyEntry.secretKey, spec)
        }
    }

    override fun encryptAndStore(key: String, value: ByteArray) {
        val cipher = createEncryptCipher()
        val encryptedBytes = cipher.doFinal(value)

        // The IV is read after encryption and stored with the ciphertext, because decryption
        // cannot work without it.
        val iv = cipher.iv
        // Example: with a 12-byte IV, a 16-byte tag and a 5-byte value, the ciphertext is 21 bytes
        // and the payload is 1 + 12 + 21 = 34 bytes before Base64.
        val payload = codec.encodePayload(encryptedBytes, iv).encodeBase64()

        keyValueRepository.edit().putString(key, payload).apply()
    }

    /**
     * Returns defaultValue when nothing is stored and also when any step throws (Base64, slicing
     * or authentication), so callers cannot tell an absent value from an unreadable one.
     */
    fun decryptValue(key: String, defaultValue: ByteArray): ByteArray {
        var decryptedBytes = defaultValue
        val payload = keyValueRepository.getString(key, "")
        if (payload.isNullOrEmpty().not()) {
            try {
                codec.decodePayload(payload!!.decodeBase64()).let { (iv, data) ->
                    decryptedBytes = createDecryptCipher(iv).doFinal(data)
                }
            } catch (ignored: Throwable) {
            }
        }
        return decryptedBytes
    }

    fun removeValue(key: String) = keyValueRepository.edit().remove(key).apply()

    /**
     * Both directions use NO_WRAP, so stored strings contain no line breaks and decode with the
     * same flags.
     */
    private fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

    private fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)

    // Payload layout: one byte with the IV length, then the IV, then the ciphertext.
    class CipherPayloadCodec {

        // This is the size of the length header, not the IV size; decodePayload reads the real IV
        // size into a local of the same name.
        private val ivLength = 1

        fun encodePayload(input: ByteArray, iv: ByteArray): ByteArray {
            var output = ByteArray(0)
            output = output.plus(iv.size.toByte())
            output = output.plus(iv)
            output = output.plus(input)
            return output
        }

        fun decodePayload(input: ByteArray): Pair<ByteArray, ByteArray> {
            // Example: for the header byte 12, the IV is bytes 1 to 12 and the data runs from byte
            // 13 to the end; an empty input throws here, and decryptValue catches it.
            val ivLength = input[0].toInt()
            val `in` = input.copyOfRange(this.ivLength, this.ivLength + ivLength)
            val data = input.copyOfRange(this.ivLength + ivLength, input.size)
            return Pair(`in`, data)
        }
    }
}
