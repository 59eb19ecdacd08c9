package com.server.auditor.ssh.client.synchronization.api.submodels

/** A reference to another object of the sync data by its id on the server. */
data class WithRecourseId(val id: Int)
