/*
 * Creates or updates an SSH key through the API adapter, keeps the key's first attached
 * certificate in step with the given certificate text, and reports keychain counts to analytics.
 * It also deletes a key and then starts a full sync. createKey stamps the model with the current
 * time and picks postKey for a new key or updateKey for an existing one. Both run on
 * Dispatchers.IO and return a local id, which createKey uses to re-read the stored row. Every
 * analytics helper reads itemCounts, which queries the adapters again each time, so the counts are
 * those at the moment of the call.
 */
package app.keytype

import app.biometric.KeychainStatistics.KeyCounts
import app.identity.PortForwardingRemoteHostDirections

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.adapters.SshCertificateApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter

import app.ui.keys.SyncStateSink

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SshKeySyncRepository internal constructor(private val sshKeyDBAdapter: SshKeyDBAdapter,
                                                private val sshKeyApiAdapter: SshKeyApiAdapter,
                                                private val sshCertificateDBAdapter: SshCertificateDBAdapter,
                                                private val sshCertificateApiAdapter: SshCertificateApiAdapter,
                                                private val identityDBAdapter: IdentityDBAdapter,
                                                private val certificateDBAdapter: SshCertificateDBAdapter,
                                                private val keyDeleteHelper: PortForwardingRemoteHostDirections,
                                                private val syncServiceHelper: SyncServiceHelper,
                                                private val avoAnalytics: AvoAnalytics) {

    /**
     * Recomputed from the database on every read. A key with a biometricAlias counts as biometric
     * and not as a plain SSH key. For example, three keys with one alias give bioSshKeyCount 1 and
     * sshKeyCount 2.
     */
    private val itemCounts: KeyCounts
        get() {
            val identityCount = identityDBAdapter.itemsCountWhichNotDeleted
            val sshCertificateCount = certificateDBAdapter.itemsCountWhichNotDeleted
            var sshKeyCount = 0
            var bioSshKeyCount = 0
            val sshKeys = sshKeyDBAdapter.itemListWhichNotDeleted

            // Each key is first counted as plain and then moved to the biometric count if it has
            // an alias, so the two totals add up to the list size.
            sshKeys.forEach {
                sshKeyCount++
                if ((it as SshKeyDBModel).biometricAlias != null) {
                    bioSshKeyCount++
                    sshKeyCount--
                }
            }

            return KeyCounts(bioSshKeyCount, sshKeyCount, identityCount, sshCertificateCount)
        }

    suspend fun createKey(id: Long, label: String, publicKey: String, keyType: String, fingerprint: String, privateKey: String,
                          certificate: String, keyCallback: KeyActionsContract.ActionCallback,
                          certificateCallback: KeyActionsContract.ActionCallback, encryptedWith: Long?): SshKeyDBModel {

        val sshKeyDBModel = SshKeyDBModel(label, privateKey, publicKey, fingerprint)
        // A key is marked shared exactly when an encryptedWith value is supplied.
        sshKeyDBModel.isShared = encryptedWith != null
        sshKeyDBModel.encryptedWith = encryptedWith
        sshKeyDBModel.keyType = keyType

        // Uses a fixed pattern and the English locale, so the stored text does not change with the
        // device locale.
        sshKeyDBModel.dateTime = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH
        ).format(Date())

        // An id of 0 means a new key, which is posted. Any other id is treated as the local id of
        // an existing key to update.
        val itemId = if (id == 0L) {
            postKey(sshKeyDBModel, certificate, certificateCallback, keyCallback)
        } else {
            updateKey(id, sshKeyDBModel, certificate, certificateCallback)
        }

        // Both branches return a local id, so the stored version of the key is reloaded and
        // returned.
        return sshKeyDBAdapter.getItemByLocalId(itemId)
    }

    private suspend fun postKey(sshKeyDBModel: SshKeyDBModel, certificate: String,
                                certificateCallback: KeyActionsContract.ActionCallback,
                                keyCallback: KeyActionsContract.ActionCallback): Long {
        return withContext(Dispatchers.IO) {
            // The returned id becomes the model's local id. It must be non-null when a certificate
            // follows, because the !! below throws otherwise.
            val idInDatabase = sshKeyApiAdapter.postItem(sshKeyDBModel)

            sshKeyDBModel.idInDatabase = idInDatabase

            // The key event is sent before any certificate is posted, so its certificate count
            // does not yet include the new one.
            sendSshKeyAnalytics(keyCallback)

            if (certificate.isNotEmpty()) {
                val certificateDBModel = SshCertificateDBModel(certificate, idInDatabase!!, false)
                sshCertificateApiAdapter.postItem(certificateDBModel)

                sendSshCertificateAnalytics(certificateCallback)
            }

            idInDatabase
        }
    }

    private suspend fun updateKey(itemLocalId: Long, sshKeyDBModel: SshKeyDBModel, certificate: String,
                                  certificateCallback: KeyActionsContract.ActionCallback): Long {
        return withContext(Dispatchers.IO) {
            // A stored key must exist at this local id. Copying its server id and update time lets
            // the put below target the same record.
            val saved = sshKeyDBAdapter.getItemByLocalId(itemLocalId) as SshKeyDBModel
            sshKeyDBModel.idInDatabase = itemLocalId
            sshKeyDBModel.idOnServer = saved.idOnServer
            sshKeyDBModel.updatedAtTime = saved.updatedAtTime

            // Only the first listed certificate is ever edited or deleted. Non-empty text with an
            // existing certificate replaces its material. Non-empty text with none creates one.
            // Empty text deletes the existing one. Empty text with none changes nothing.
            val certificatesList = sshCertificateDBAdapter.getCertificatesBySshKeyId(itemLocalId)

            if (certificate.isNotEmpty()) {
                if (!certificatesList.isEmpty()) {
                    val sshCertificateDBModel = certificatesList[0]
                    sshCertificateDBModel.material = certificate
                    // Replacing the material sends no analytics event, unlike creating or deleting
                    // a certificate.
                    sshCertificateApiAdapter.putItem(sshCertificateDBModel)
                } else {
                    val sshCertificateDBModel = SshCertificateDBModel(certificate,
                            itemLocalId, false)
                    sshCertificateApiAdapter.postItem(sshCertificateDBModel)

                    sendSshCertificateAnalytics(certificateCallback)
                }
            } else {
                if (!certificatesList.isEmpty()) {
                    sshCertificateApiAdapter.deleteItem(certificatesList[0])

                    // A deletion reports through the count-change event, which takes no callback.
                    sendSshCertificateCountAnalytics()
                }
            }

            // The key itself is saved only after the certificate work is done.
            sshKeyApiAdapter.putItem(sshKeyDBModel)

            itemLocalId
        }
    }

    /**
     * The certificate count sent here is the one read at call time, after the preceding adapter
     * call.
     */
    private fun sendSshCertificateAnalytics(callback: KeyActionsContract.ActionCallback) {
        itemCounts.let { keyCounts ->
            avoAnalytics.trackKeychainChange(
                    keyCounts.biometricKeyCount,
                    keyCounts.sshKeyCount,
                    keyCounts.identityCount,
                    keyCounts.certificateCount,
                    KeyActionsContract.KeychainItemLocation.LOCAL,
                    callback,
                    KeyActionsContract.KeychainItemType.SSH_CERTIFICATE
            )
        }
    }

    private fun sendSshKeyAnalytics(callback: KeyActionsContract.ActionCallback) {
        itemCounts.let { keyCounts ->
            avoAnalytics.trackKeychainChange(
                    keyCounts.biometricKeyCount,
                    keyCounts.sshKeyCount,
                    keyCounts.identityCount,
                    keyCounts.certificateCount,
                    KeyActionsContract.KeychainItemLocation.LOCAL,
                    callback,
                    KeyActionsContract.KeychainItemType.SSH_KEY
            )
        }
    }

    private fun sendSshCertificateCountAnalytics() {
        itemCounts.let { keyCounts ->
            avoAnalytics.trackKeychainCountChange(
                    keyCounts.biometricKeyCount,
                    keyCounts.sshKeyCount,
                    keyCounts.identityCount,
                    KeyActionsContract.KeychainItemLocation.LOCAL,
                    KeyActionsContract.KeychainItemType.SSH_CERTIFICATE,
                    keyCounts.certificateCount
            )
        }
    }

    /**
     * The caller stays suspended until the delete helper calls onItemDeleted. A full sync is
     * started before the coroutine resumes.
     */
    suspend fun deleteKeyAndSync(itemLocalId: Long) = suspendCoroutine<Unit> { continuation ->
        keyDeleteHelper.deleteKey(itemLocalId, false, object : SyncStateSink {

            override fun onItemDeleted(keychainItemLocation: KeyActionsContract.KeychainItemLocation,
                                       keychainItem: KeyActionsContract.KeychainItemType) {
                syncServiceHelper.startFullSync()
                continuation.resume(Unit)
            }
        })
    }
}
