/*
 * Applies user edits to an SSH key and deletes keys, running the database and API adapter work on
 * the injected IO dispatcher. updateKey renames the key, then adds, replaces or removes its
 * certificate depending on whether new certificate material was given, and reports keychain counts
 * when it creates a certificate. deleteKey hands removal to the delete helper. Both methods report
 * completion through EditCallback only after the adapter calls have returned.
 */
package app.biometric

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.analytics.KeyActionsContract.KeyOrigin
import app.analytics.KeyActionsContract.KeychainItemType
import app.analytics.KeyActionsContract.KeychainLocation
import app.identity.PortForwardingRemoteHostDirections
import app.ui.keys.SyncStateSink
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.SshCertificateApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Delegate responsible for key editing and deletion.
 */
class SshKeyEditor(
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val sshKeyApiAdapter: SshKeyApiAdapter,
    private val sshCertificateDBAdapter: SshCertificateDBAdapter,
    private val sshCertificateApiAdapter: SshCertificateApiAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val keyDeleteHelper: PortForwardingRemoteHostDirections,
    private val ioDispatcher: CoroutineDispatcher,
    private val avoAnalytics: AvoAnalytics,
    private val callback: EditCallback
) {

    /**
     * onKeyDeleted is invoked on the IO dispatcher, while onKeyUpdated runs on the caller's
     * context after the IO block has returned.
     */
    interface EditCallback {
        fun onKeyUpdated()
        fun onKeyDeleted()
    }

    /**
     * Tallies non-deleted items for analytics. A key counts as biometric when it has a biometric
     * alias, so three stored keys of which one has an alias yield biometricKeys 1 and sshKeys 2.
     */
    private fun collectKeyCounts(): SshKeyGenerator.Quadruple {
        val identitiesCount = identityDBAdapter.itemsCountWhichNotDeleted.toInt()
        val certificatesCount = sshCertificateDBAdapter.itemsCountWhichNotDeleted.toInt()

        var sshKeysCount = 0
        var biometricKeysCount = 0
        for (item in sshKeyDBAdapter.itemListWhichNotDeleted) {
            if ((item as SshKeyDBModel).biometricAlias != null) {
                ++biometricKeysCount
            } else {
                ++sshKeysCount
            }
        }

        return SshKeyGenerator.Quadruple(biometricKeysCount, sshKeysCount, identitiesCount, certificatesCount)
    }

    /**
     * When no key exists under the local id, this returns without deleting anything or calling
     * back.
     */
    suspend fun deleteKey(keyId: Long) {
        withContext(ioDispatcher) {
            val model = sshKeyDBAdapter.getItemByLocalId(keyId) as SshKeyDBModel?
            if (model != null) {
                // The listener passed here ignores change notifications, so onKeyDeleted below is
                // the only signal the owner receives.
                keyDeleteHelper.deleteKeychainItem(keyId, false, EmptyKeychainListener())
                callback.onKeyDeleted()
            }
        }
    }

    suspend fun updateKey(label: String, material: String, keyId: Long, origin: KeyOrigin) {
        withContext(ioDispatcher) {
            // Certificates are fetched before the key, and only the first one in the list is ever
            // edited or deleted.
            val certificates = sshCertificateDBAdapter.getCertificatesBySshKeyId(keyId)
            val sshKey = sshKeyDBAdapter.getItemByLocalId(keyId)
            // A missing key skips the rename, but the certificate branch below still runs for this
            // id.
            if (sshKey != null) {
                sshKey.label = label
                sshKeyApiAdapter.putItem(sshKey)
            }
            // Non-empty material replaces the first certificate's content or creates a
            // certificate. Empty material removes the first certificate, and if no certificate
            // exists nothing changes.
            if (material.isNotEmpty()) {
                if (certificates.isNotEmpty()) {
                    val certificate = certificates[0]
                    certificate.material = material
                    sshCertificateApiAdapter.putItem(certificate)
                } else {
                    val certificate = SshCertificateDBModel(material, keyId, false)
                    sshCertificateApiAdapter.postItem(certificate)
                    // Counts are taken after the post and reported as a locally stored SSH
                    // certificate with the caller's origin. Replacing or removing a certificate
                    // reports no counts.
                    val keyCounts = collectKeyCounts()
                    avoAnalytics.trackKeychainCounts(
                        keyCounts.biometricKeys,
                        keyCounts.sshKeys,
                        keyCounts.identities,
                        keyCounts.certificates,
                        KeychainLocation.LOCAL,
                        origin,
                        KeychainItemType.SSH_CERTIFICATE
                    )
                }
            } else if (certificates.isNotEmpty()) {
                sshCertificateApiAdapter.deleteItem(certificates[0])
            }
        }
        // This runs even when the key was not found.
        callback.onKeyUpdated()
    }

    private class EmptyKeychainListener : SyncStateSink {
        override fun onKeychainItemChanged(
            keychainItemLocation: KeyActionsContract.KeychainLocation,
            keychainItem: KeyActionsContract.KeychainItemType
        ) { /* no-op */
        }
    }
}
