/*
 * Builds the key picker list: an optional multi-key entry first, then one item per identity. The
 * items are filtered by sharing mode against the encryption of the host found by localId, and
 * passed to callback.onResult rather than returned.
 */
package app.keys

import app.ui.keys.KeyListAdapter
import com.server.auditor.ssh.client.app.TermiusStorage
import app.di.ServiceContainer
import app.sync2.CredentialsProvider
import app.sync2.KeysLocalRepository
import app.ssh.keys.SshMultiKeyItem

class IdentityListLoader(
    private val identityDBRepository: CredentialsProvider,
    private val multiKeyDBRepository: KeysLocalRepository,
    private val termiusStorage: TermiusStorage,
    private val callback: ResultCallback
) {
    interface ResultCallback {
        fun onResult(items: List<KeyListAdapter.ListItem>)
    }

    /**
     * Null without a local id; otherwise the encryptedWith of the host with that local id.
     */
    private fun getEncrypterWithLocalId(keyLocalId: Long?): Long? {
        return keyLocalId?.let { hostLocalId ->
            ServiceContainer.getInstance().hostsDbAdapter.getItemByLocalId(hostLocalId)
                    .encryptedWith
        }
    }

    suspend fun loadIdentities(sharingMode: String, localId: Long?) {
        val identities = identityDBRepository.getIdentities()
        val items = ArrayList<KeyListAdapter.ListItem>()

        multiKeyDBRepository.getMultiKey()?.let {
            val teamName = String(termiusStorage.teamNameBytes ?: ByteArray(0), Charsets.UTF_8)
            items.add(
                KeyListAdapter.ListItem(
                    SshMultiKeyItem.Companion.fromDbModel(it, teamName)
                )
            )
        }

        items.addAll(
            identities.map {
                KeyListAdapter.ListItem(it)
            }
        )

        val encrypterId = getEncrypterWithLocalId(localId)

        // In no_credentials_sharing mode only unencrypted identities stay; otherwise only those
        // whose encryptedWith equals encrypterId, so a null localId keeps the unencrypted ones.
        // Items without an identity stay only if they hold a multikey.
        val filteredList = items.filter {
            it.identity?.let { identity ->
                sharingMode == "no_credentials_sharing" &&
                        identity.encryptedWith == null ||
                sharingMode != "no_credentials_sharing" &&
                        identity.encryptedWith == encrypterId
            } ?: (it.multikey != null)
        }
        callback.onResult(filteredList)
    }

}
