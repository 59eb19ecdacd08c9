package com.server.auditor.ssh.client.models.snippet

import kotlinx.serialization.Serializable

/** A part of a snippet's script: plain text, or a variable filled in when the snippet runs. */
@Serializable
enum class SnippetScriptType { TEXT, VARIABLE }
