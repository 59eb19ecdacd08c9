/*
 * Checks which keys SshKeyRepository returns as storage keys, and which of those it marks
 * selected. A key is selected depending on whether a certificate that is not deleted refers to it.
 * Keys and certificates are posted through the shared container's API adapters. Each key post
 * returns the local id that the certificate then takes as its key reference.
 */
package app.sync2

import app.di.ServiceContainer
import app.ssh.keys.SshKeyItem
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SshKeyRepositoryTest {

    @Test
    fun storageKeysAreSelectedOnlyWhenTheyHaveACertificate() = runBlocking {
        val container = ServiceContainer.getInstance()
        val keys = container.sshKeyApiAdapter
        val withCertificate = keys.postItem(SshKeyDBModel("signed", null, "private", "public"))
        val plain = keys.postItem(SshKeyDBModel("plain", null, "private", "public"))
        val revoked = keys.postItem(SshKeyDBModel("revoked", null, "private", "public"))
        // This key is posted with a null private key and is absent from the expected list.
        keys.postItem(SshKeyDBModel("biometric", null, null, "public", "EC", "alias", "2024-01-01 00:00:00"))
        container.sshCertificateApiAdapter.postItem(SshCertificateDBModel("cert", withCertificate, false))
        // Revoked's only certificate gets a server id and is then deleted, so the key is expected
        // unselected, like plain, which never had a certificate.
        val old = SshCertificateDBModel("old", revoked, false).apply { idOnServer = 3 }
        container.sshCertificateApiAdapter.postItem(old)
        container.sshCertificateApiAdapter.deleteItem(old)

        val repository = SshKeyRepository(
            container.sshKeyDBAdapter, container.sshKeyApiAdapter, container.sshCertificateDBAdapter
        )
        @Suppress("UNCHECKED_CAST")
        val items = repository.getStorageKeys() as List<SshKeyItem>

        assertEquals(
            listOf("signed" to true, "plain" to false, "revoked" to false),
            items.map { it.label to it.isSelected }
        )
        // getSshKeyByLocalId is expected to return the model whose idInDatabase equals the local
        // id that postItem returned.
        assertEquals(plain, (repository.getSshKeyByLocalId(plain) as SshKeyDBModel).idInDatabase)
    }
}
