package com.server.auditor.ssh.client.synchronization.api.models.proxy

/**
 * A proxy in a bulk sync request. Its identity is a resource path ending in the identity's local id
 * (not yet on the server) or the identity's server id as a number.
 */
data class ProxyBulk(val identityId: Any?)
