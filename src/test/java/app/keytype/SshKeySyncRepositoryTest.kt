/*
 * Tests SshKeySyncRepository's createKey and deleteKeyAndSync, and SshKeyEditor's updateKey and
 * deleteKey. All of them run against adapters from ServiceContainer. The checks cover the stored
 * key fields, the certificates attached to a key id, the analytics events recorded in
 * Avo.events(), and the editor callbacks.
 */
package app.keytype

import analytics.Avo
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.biometric.SshKeyEditor
import app.di.ServiceContainer
import app.identity.PortForwardingRemoteHostDirections
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SshKeySyncRepositoryTest {

    private val container = ServiceContainer.getInstance()
    private val repository = SshKeySyncRepository(
        container.sshKeyDBAdapter, container.sshKeyApiAdapter, container.sshCertificateDBAdapter,
        container.sshCertificateApiAdapter, container.identityDBAdapter, container.sshCertificateDBAdapter,
        PortForwardingRemoteHostDirections(null), container.syncServiceHelper, AvoAnalytics.getInstance()
    )
    /**
     * The same origin is passed for both action arguments of createKey.
     */
    private val pasted = KeyActionsContract.ActionCallback.PASTED

    /**
     * Lists the material of every certificate stored for the key id.
     */
    private fun certificates(keyId: Long) =
        container.sshCertificateDBAdapter.getCertificatesBySshKeyId(keyId).map { it.material }

    @Test
    fun createsAKeyWithItsCertificateThenEditsAndDropsTheCertificate() = runBlocking {
        // An id of 0L creates a new key, while later calls pass the real id to edit it. The check
        // on the next line shows the third argument stored as keyType and the fourth as publicKey.
        val created = repository.createKey(0L, "web", "PRIVATE", "ED25519", "ssh-ed25519 AAA", "", "cert-1", pasted, pasted, null) as SshKeyDBModel
        val id = created.idInDatabase
        assertEquals(listOf("web", "PRIVATE", "ssh-ed25519 AAA", "ED25519"), listOf(created.label, created.privateKey, created.publicKey, created.keyType))
        assertEquals(listOf("cert-1"), certificates(id))
        // A single create is expected to record two "Keychain Changed" events.
        assertEquals(listOf("Keychain Changed", "Keychain Changed"), Avo.events().takeLast(2).map { it.name })

        // Editing with a new certificate replaces "cert-1" rather than adding beside it.
        repository.createKey(id, "web2", "PRIVATE", "ED25519", "ssh-ed25519 AAA", "", "cert-2", pasted, pasted, null)
        assertEquals("web2", (container.sshKeyDBAdapter.getItemByLocalId(id) as SshKeyDBModel).label)
        assertEquals(listOf("cert-2"), certificates(id))

        // An empty certificate string removes the attached certificate.
        repository.createKey(id, "web2", "PRIVATE", "ED25519", "ssh-ed25519 AAA", "", "", pasted, pasted, null)
        assertEquals(emptyList<String>(), certificates(id))
        // Both edits change the same row, so only one non-deleted key exists.
        assertEquals(1, container.sshKeyDBAdapter.itemListWhichNotDeleted.size)
    }

    @Test
    fun deletingAKeyRemovesItsCertificates() = runBlocking {
        val id = container.sshKeyApiAdapter.postItem(SshKeyDBModel("gone", null, "private", "public"))
        // The certificate is tied to the key through its key id.
        container.sshCertificateApiAdapter.postItem(SshCertificateDBModel("cert", id, false))

        repository.deleteKeyAndSync(id)

        assertNull(container.sshKeyDBAdapter.getItemByLocalId(id))
        // The certificate disappears together with its key.
        assertEquals(emptyList<String>(), certificates(id))
    }

    @Test
    fun biometricKeyEditorRenamesAttachesACertificateAndDeletes() = runBlocking {
        // This key has no private key and carries an alias.
        val id = container.sshKeyApiAdapter.postItem(SshKeyDBModel("bio", null, null, "public", "EC", "alias", "2024-01-01 00:00:00"))
        val calls = mutableListOf<String>()
        val editor = SshKeyEditor(
            container.sshKeyDBAdapter, container.sshKeyApiAdapter, container.sshCertificateDBAdapter,
            container.sshCertificateApiAdapter, container.identityDBAdapter, PortForwardingRemoteHostDirections(null),
            Dispatchers.Unconfined, AvoAnalytics.getInstance(),
            object : SshKeyEditor.EditCallback {
                override fun onKeyUpdated() { calls += "updated" }
                override fun onKeyDeleted() { calls += "deleted" }
            }
        )

        editor.updateKey("renamed", "cert", id, KeyActionsContract.KeyOrigin.GENERATED)
        assertEquals("renamed", (container.sshKeyDBAdapter.getItemByLocalId(id) as SshKeyDBModel).label)
        assertEquals(listOf("cert"), certificates(id))
        // The last event reports biometric_keys as 1.
        assertEquals(1, Avo.events().last().properties["biometric_keys"])

        // An id with no key gives no callback, so calls ends up holding exactly one "deleted".
        editor.deleteKey(id + 100)
        editor.deleteKey(id)
        assertNull(container.sshKeyDBAdapter.getItemByLocalId(id))
        assertEquals(listOf("updated", "deleted"), calls)
    }
}
