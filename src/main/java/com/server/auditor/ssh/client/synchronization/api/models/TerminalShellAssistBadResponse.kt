/*
 * Decodes a bad shell-assist reply; the prompt list has no default, so decoding fails without it.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TerminalShellAssistBadResponse(
    @SerialName("prompt")
    val promptErrors: List<String>,
)
