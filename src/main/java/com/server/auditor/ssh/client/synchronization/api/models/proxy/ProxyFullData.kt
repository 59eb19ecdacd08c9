package com.server.auditor.ssh.client.synchronization.api.models.proxy

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId

/** A proxy as the sync server returns it, with the identity it uses. */
data class ProxyFullData(val identityId: WithRecourseId?)
