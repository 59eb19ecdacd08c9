package com.server.auditor.ssh.client.database

/** The local database's schema or data failed an integrity check. */
class DatabaseIntegrityException @JvmOverloads constructor(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
