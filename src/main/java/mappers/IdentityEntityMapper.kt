package mappers

import com.server.auditor.ssh.client.database.models.IdentityDBModel

/**
 * Makes a copy of an identity for another vault: the copy takes [encryptedWith] and [isShared], and
 * [sshKeyId] when one is given, else the identity's own key.
 */
class IdentityEntityMapper(
    private val encryptedWith: Long? = null,
    private val sshKeyId: Long? = null,
    private val isShared: Boolean = false,
) {

    fun map(identity: IdentityDBModel, keepIds: Boolean): IdentityDBModel {
        val copy = IdentityDBModel(
            identity.title,
            identity.username,
            identity.password,
            sshKeyId ?: identity.sshKeyId,
            identity.isVisible,
        )
        copySyncFields(identity, copy, keepIds)
        copy.encryptedWith = encryptedWith
        copy.isShared = isShared
        return copy
    }
}
