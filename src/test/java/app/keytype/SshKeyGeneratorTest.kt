/*
 * Generates an encrypted key with Keygen and imports it through SshKeyGenerator using its
 * passphrase. The imported key must keep the public key, fingerprint and type, and its private key
 * must no longer be encrypted.
 */
package app.keytype

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SshKeyGeneratorTest {

    @Test
    fun importsAnEncryptedOpenSshKeyWithItsPassphrase() = runBlocking {
        val original = Keygen.generateSshKey(KeygenOptions().apply {
            setKeyType(3)
            setIncludePublicKey(true)
            setPassword("passphrase")
            setRounds(2)
        })
        assertTrue(Keygen.checkPrivateKeyEncrypted(original.privateKey))

        var imported: SshKey? = null
        // Unconfined starts the work on the calling thread. imported is read right after
        // generateKey returns and must be set by then.
        SshKeyGenerator(Dispatchers.Unconfined, object : SshKeyGenerator.KeyGenerationCallback {
            override fun onKeyGenerated(sshKeyData: SshKey?) {
                imported = sshKeyData
            }
        }).generateKey(original.privateKey, "passphrase")

        val key = imported!!
        assertEquals(original.publicKey, key.publicKey)
        assertEquals(original.fingerprint, key.fingerprint)
        // 3 is the same key type passed to setKeyType above.
        assertEquals(3, key.type)
        // re-exported without a passphrase
        assertFalse(Keygen.checkPrivateKeyEncrypted(key.privateKey))
        // The wrong passphrase does not unlock the original key.
        assertFalse(Keygen.checkPrivateKeyEncryptedWithPassword(original.privateKey, "wrong"))
    }
}
