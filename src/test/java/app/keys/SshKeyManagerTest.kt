/*
 * Checks that SshKeyManager asks for a passphrase on an encrypted stored key until one is saved
 * for it. Once saved, the passphrase comes back from loadSshKey.
 */
package app.keys

import app.di.ServiceContainer
import app.ssh.keys.SshKeyItem
import app.sync2.SshKeyRepository
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SshKeyManagerTest {

    @Test
    fun anEncryptedKeyNeedsItsPassphraseUntilOneIsSaved() = runBlocking {
        val container = ServiceContainer.getInstance()
        // Generates a key encrypted with "secret", using 2 rounds.
        val encrypted = Keygen.generateSshKey(KeygenOptions().apply {
            setKeyType(3)
            setIncludePublicKey(true)
            setPassword("secret")
            setRounds(2)
        })
        val id = container.sshKeyApiAdapter.postItem(
            SshKeyDBModel("work", null, encrypted.privateKey, encrypted.publicKey)
        )
        val manager = SshKeyManager(
            SshKeyRepository(container.sshKeyDBAdapter, container.sshKeyApiAdapter, container.sshCertificateDBAdapter),
            object : SshKeyManager.KeysCallback {
                override fun onKeysLoaded(keys: List<SshKeyItem>, reload: Boolean) {}
            }
        )
        val item = SshKeyItem(container.sshKeyDBAdapter.getItemByLocalId(id) as SshKeyDBModel)

        // The same item object is checked before and after savePassphrase, and savePassphrase
        // receives only the id.
        assertTrue(manager.needsPassphrase(item))
        manager.savePassphrase(id, "secret")

        assertEquals("secret", manager.loadSshKey(id)!!.passphrase)
        assertFalse(manager.needsPassphrase(item))
    }
}
