package com.server.auditor.ssh.client.models.snippet

import kotlinx.serialization.Serializable

/**
 * One part of a snippet's script structure (stored as a JSON list of these): the text, or the
 * variable's name.
 */
@Serializable
data class SnippetScriptStructure(
    val type: SnippetScriptType,
    val content: String,
)
