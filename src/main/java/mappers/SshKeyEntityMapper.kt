package mappers

import com.server.auditor.ssh.client.database.models.SshKeyDBModel

/** Makes a copy of an SSH key for another vault; the copy takes [encryptedWith] and is not shared. */
class SshKeyEntityMapper(
    private val encryptedWith: Long? = null,
) {

    fun map(sshKey: SshKeyDBModel, keepIds: Boolean): SshKeyDBModel {
        val copy = SshKeyDBModel(
            sshKey.label,
            sshKey.passphrase,
            sshKey.privateKey,
            sshKey.publicKey,
        )
        copy.keyType = sshKey.keyType
        copy.biometricAlias = sshKey.biometricAlias
        copy.dateTime = sshKey.dateTime
        copySyncFields(sshKey, copy, keepIds)
        copy.encryptedWith = encryptedWith
        copy.isShared = false
        return copy
    }
}
