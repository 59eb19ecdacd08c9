package com.server.auditor.ssh.client.synchronization.api.models.ssh.key

/** An SSH key as the sync server returns it. */
data class SshKeyFullData(val id: Int)
