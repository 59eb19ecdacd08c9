/*
 * Tests AesCipher, built through the factory inside AesEncryptionParams. A value must round-trip.
 * decryptValue returns null for altered text, text that isn't base64, or text made under another
 * encryption key. After dispose, or when the keys lack stored IV and salt, the cipher reports
 * itself not initialised and encryptValue returns null.
 */
package keys

import app.sync.keys.AesEncryptionParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AesCipherTest {

    private val keys = AesKeys("aXY=", "c2FsdA==", null)

    /**
     * Only the encryption key varies between calls. The HMAC key and both salts stay fixed, so a
     * failed decrypt is caused by the key alone.
     */
    private fun params(encryptionKey: ByteArray) = AesEncryptionParams(
        encryptionKey, "hmac key".toByteArray(), "salt".toByteArray(), "hmac salt".toByteArray(), AesCipher.Factory()
    )

    @Test
    fun valueRoundTripsAndTamperedOrForeignValuesAreRejected() {
        val params = params("encryption key".toByteArray())
        // The cipher is created through the factory held in params, not by calling the
        // constructor.
        val cipher = params.keyDerivationFactory.create(true, keys, params)
        assertTrue(cipher.isInitialized)
        val encrypted = cipher.encryptValue("test1")!!
        assertNotEquals("test1", encrypted)
        assertEquals("test1", cipher.decryptValue(encrypted))

        // Replaces the character at index 4 with A, or with B when it already is A, so the text
        // always changes and decryption must reject it.
        val flipped = encrypted.toCharArray().also { it[4] = if (it[4] == 'A') 'B' else 'A' }.concatToString()
        assertNull(cipher.decryptValue(flipped))
        assertNull(cipher.decryptValue("not base64!"))
        // Same stored keys, different encryption key: the ciphertext must not decrypt.
        assertNull(AesCipher(true, keys, params("other key".toByteArray())).decryptValue(encrypted))

        cipher.dispose()
        assertFalse(cipher.isInitialized)
        assertNull(cipher.encryptValue("test1"))
    }

    @Test
    fun withoutStoredIvAndSaltTheCipherIsNotInitialized() {
        val cipher = AesCipher(true, AesKeys(null, null, null), params("encryption key".toByteArray()))
        assertFalse(cipher.isInitialized)
        assertNull(cipher.encryptValue("test1"))
    }
}
