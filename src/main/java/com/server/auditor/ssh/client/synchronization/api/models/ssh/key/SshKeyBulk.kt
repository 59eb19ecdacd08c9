package com.server.auditor.ssh.client.synchronization.api.models.ssh.key

/** An SSH key in a bulk sync request: its local id, and its id on the server once it has one. */
data class SshKeyBulk(val localId: Long?, val remoteId: Long)
