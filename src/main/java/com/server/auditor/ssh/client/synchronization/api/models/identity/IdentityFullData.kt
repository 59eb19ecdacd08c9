package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId

/** An identity as the sync server returns it, with the SSH key it uses. */
data class IdentityFullData(val id: Int, val sshKeyId: WithRecourseId?)
