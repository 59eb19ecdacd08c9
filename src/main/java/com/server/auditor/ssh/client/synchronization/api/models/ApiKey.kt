package com.server.auditor.ssh.client.synchronization.api.models

/**
 * The sync API credentials of the signed-in user: the username and API token, and the salts the
 * personal keys are derived with.
 */
data class ApiKey(
    var username: String,
    var token: String,
    var salt: String?,
    var hmacSalt: String?,
)
