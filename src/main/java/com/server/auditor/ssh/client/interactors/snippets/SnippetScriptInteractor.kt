package com.server.auditor.ssh.client.interactors.snippets

import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure
import com.server.auditor.ssh.client.models.snippet.SnippetScriptType
import kotlinx.serialization.SerializationException

/** Reads a snippet's script structure (the JSON list of its text and variable parts). */
class SnippetScriptInteractor(private val termiusStorage: TermiusStorage) {

    /** The parts in order; null for a missing or unreadable structure. */
    fun parseScriptStructure(scriptStructure: String?): List<SnippetScriptStructure>? {
        if (scriptStructure.isNullOrBlank()) return null
        return try {
            ServiceLocator.getJson().decodeFromString<List<SnippetScriptStructure>>(scriptStructure)
        } catch (e: SerializationException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** How many different variables the parts name. */
    fun countVariables(structures: List<SnippetScriptStructure>?): Int =
        structures.orEmpty().filter { it.type == SnippetScriptType.VARIABLE }.map { it.content }.toSet().size
}
