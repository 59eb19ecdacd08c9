/*
 * Keeps byte values encrypted with an RSA key pair from the Android keystore and stores each one
 * as Base64 in the key/value repository, with no IV or header. The certificate's public key
 * encrypts and the private key decrypts, using PKCS#1 padding. initialize must run first: it
 * creates the pair if the alias is missing, then loads it into keyEntry. Neither step calls load
 * on androidKeyStore, so it must already be loaded. Reads fall back to the default when nothing is
 * stored or decryption fails.
 */
package app.keystore

import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.di.KeyValueRepository
import app.sync.keys.toStorageKey
import com.server.auditor.ssh.client.app.TermiusApplication
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class RsaKeyStorage(
    private val androidKeyStore: KeyStore,
    private val keyValueRepository: KeyValueRepository
) : KeyValueStorage() {

    private val keyAlias: String = "termius_secret_key_pair_api21_v1"

    /**
     * Assigned only in loadKeyEntry; the cipher factories need it set.
     */
    private lateinit var keyEntry: KeyStore.PrivateKeyEntry

    /**
     * PKCS#1 padding uses 11 bytes, so a 3072-bit (384-byte) key encrypts at most 373 bytes in one
     * doFinal; a longer value throws in encryptAndStore, which does not catch it.
     */
    private val transformation = "RSA/ECB/PKCS1Padding"

    override fun initialize() {
        ensureKeyPair()
        loadKeyEntry()
    }

    override fun getBytes(key: String, defaultValue: ByteArray): ByteArray = decryptValue(toStorageKey(key)!!, defaultValue)

    override fun putBytes(key: String, value: ByteArray) = encryptAndStore(toStorageKey(key)!!, value)

    override fun removeEntry(key: String) = removeValue(toStorageKey(key)!!)

    override fun hasValue(key: String): Boolean {
        val encodedKey = toStorageKey(key)
        return keyValueRepository.contains(encodedKey) && keyValueRepository.getString(encodedKey, "").isNullOrEmpty().not()
    }

    override fun getKeyValueRepository(): KeyValueRepository = keyValueRepository

    private fun loadKeyEntry() {
        keyEntry = androidKeyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        // The discarded cipher makes initialize fail early if the certificate's public key cannot
        // be used.
        createEncryptCipher()
    }

    private fun ensureKeyPair() {
        // An existing pair is reused, so values stored earlier can still be decrypted.
        if (androidKeyStore.isKeyEntry(keyAlias).not()) {
            generateKeyPair()
        }
    }

    private fun generateKeyPair() {
        val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, androidKeyStore.provider)
        val startDate = GregorianCalendar()
        // The generated certificate is valid from the moment of generation until 20 years later.
        val endDate = GregorianCalendar().apply {
            add(Calendar.YEAR, 20)
        }

        val parameterSpec = KeyPairGeneratorSpec.Builder(TermiusApplication.getAppContext())
            .setAlias(keyAlias)
            .setSubject(X500Principal("CN=$keyAlias"))
            .setKeySize(3072)
            .setStartDate(startDate.time)
            .setEndDate(endDate.time)
            .setSerialNumber(BigInteger.valueOf(1337))
            .build()

        kpg.initialize(parameterSpec)
        kpg.genKeyPair()
    }

    private fun createEncryptCipher(): Cipher {
        return Cipher.getInstance(transformation).apply {
            init(Cipher.ENCRYPT_MODE, keyEntry.certificate.publicKey)
        }
    }

    private fun createDecryptCipher(): Cipher {
        return Cipher.getInstance(transformation).apply {
            init(Cipher.DECRYPT_MODE, keyEntry.privateKey)
        }
    }

    override fun encryptAndStore(key: String, value: ByteArray) {
        val cipher = createEncryptCipher()
        // The output always has the modulus length, 384 bytes, which becomes a 512-character
        // Base64 string.
        val encryptedBytes = cipher.doFinal(value)

        keyValueRepository.edit().putString(key, encryptedBytes.encodeBase64()).apply()
    }

    /**
     * Any failure to decode or decrypt is swallowed and defaultValue is returned, the same as for
     * a missing or empty entry.
     */
    fun decryptValue(key: String, defaultValue: ByteArray): ByteArray {
        val base64Value = keyValueRepository.getString(key, "")
        var decryptedBytes = defaultValue
        if (base64Value.isNullOrEmpty().not()) {
            try {
                decryptedBytes = base64Value!!.decodeBase64().let {
                    createDecryptCipher().doFinal(it)
                }
            } catch (ignored: Throwable) {
            }
        }
        return decryptedBytes
    }

    fun removeValue(key: String) = keyValueRepository.edit().remove(key).apply()

    private fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

    private fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
}
