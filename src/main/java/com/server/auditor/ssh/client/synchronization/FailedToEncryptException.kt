package com.server.auditor.ssh.client.synchronization

/** A value of a synced entity could not be encrypted with the account's keys. */
class FailedToEncryptException(message: String) : Exception(message)
