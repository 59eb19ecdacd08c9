package sshconfig

import com.server.auditor.ssh.client.models.Identity

/**
 * Which identity a config editor shows: its own keychain identity (visible), the one inherited
 * from the group when it has none of its own, and the inherited username and password.
 */
class IdentityInheritanceResolver {

    fun isLocalIdentityVisible(identity: Identity?): Boolean = identity?.isVisible == true

    fun isInheritedIdentityVisible(identity: Identity?, remoteIdentity: Identity?): Boolean =
        identity == null && isParentIdentityVisible(remoteIdentity)

    fun isParentIdentityVisible(remoteIdentity: Identity?): Boolean = remoteIdentity?.isVisible == true

    fun getInheritedUsername(identity: Identity?, remoteIdentity: Identity?): String? =
        if (isLocalIdentityVisible(identity)) null else remoteIdentity?.username

    fun getInheritedPassword(identity: Identity?, remoteIdentity: Identity?): String? =
        if (isLocalIdentityVisible(identity)) null else remoteIdentity?.password
}
