/*
 * Reads and updates SSH keys through SshKeyRepository; reloadKeys hands the full key list to
 * KeysCallback with the caller's reload flag unchanged.
 */
package app.keys

import com.valmenex.termius.libtermius.Keygen
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import app.sync2.SshKeyRepository
import app.ssh.keys.SshKeyItem

class SshKeyManager(
    private val sshKeyDBRepository: SshKeyRepository,
    private val callback: KeysCallback
) {

    /**
     * True only when the stored private key is encrypted and no passphrase is saved; an unknown id
     * gives false.
     */
    suspend fun needsPassphrase(keyItem: SshKeyItem) = (sshKeyDBRepository.getSshKeyByLocalId(keyItem.idInDatabase.toLong()) as SshKeyDBModel?)?.let {
        Keygen.checkPrivateKeyEncrypted(it.privateKey) && it.passphrase.isNullOrEmpty()
    } ?: false

    suspend fun loadSshKey(id: Long): SshKeyDBModel? {
        return sshKeyDBRepository.getSshKeyByLocalId(id) as SshKeyDBModel?
    }

    interface KeysCallback {

        fun onKeysLoaded(keys: List<SshKeyItem>, reload: Boolean)
    }

    suspend fun reloadKeys(reload: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val keys = sshKeyDBRepository.getStorageKeys() as List<SshKeyItem>
        callback.onKeysLoaded(keys, reload)
    }

    /**
     * An unknown id skips the write; otherwise the passphrase is set on the loaded model and saved
     * back.
     */
    suspend fun savePassphrase(id: Long, passphrase: String) {
        (sshKeyDBRepository.getSshKeyByLocalId(id) as SshKeyDBModel?)?.also {
            it.passphrase = passphrase
            sshKeyDBRepository.putSshKey(it)
        }
    }

}
