package com.server.auditor.ssh.client.synchronization.api.models.identity

/**
 * An identity in a bulk sync request. Its SSH key is a resource path ending in the key's local id
 * (not yet on the server) or the key's server id as a number.
 */
data class IdentityBulk(val localId: Long?, val remoteId: Long, val sshKeyId: Any?)
