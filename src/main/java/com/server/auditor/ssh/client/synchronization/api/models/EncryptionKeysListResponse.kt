package com.server.auditor.ssh.client.synchronization.api.models

import app.accounts.EncryptionKeyModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The sync API's vault encryption keys of the user: {"objects": [...]}. */
@Serializable
data class EncryptionKeysListResponse(
    @SerialName("objects") val objects: List<EncryptionKeyModel>,
)
