package com.server.auditor.ssh.client.interactors.snippets

import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.SnippetItem
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads the variables of a snippet from its script structure: the JSON list of its parts, each
 * with a type (TEXT or VARIABLE) and a content (the text, or the variable's name).
 */
class SnippetVariablesInteractor(private val termiusStorage: TermiusStorage) {

    /** The variable names in the order they appear; none for a missing or unreadable structure. */
    fun parseVariables(scriptStructure: String?): List<String> {
        if (scriptStructure.isNullOrBlank()) return emptyList()
        val parts = try {
            ServiceLocator.getJson().parseToJsonElement(scriptStructure) as? JsonArray
        } catch (e: SerializationException) {
            null
        } ?: return emptyList()
        return parts.mapNotNull { part ->
            val fields = part as? JsonObject ?: return@mapNotNull null
            val type = fields["type"]?.jsonPrimitive?.content
            if (type.equals(VARIABLE_TYPE, ignoreCase = true)) fields["content"]?.jsonPrimitive?.content else null
        }
    }

    /** How many different variables there are. */
    fun countVariables(variables: List<String>): Int = variables.toSet().size

    /** Snippet variables are a paid feature: on the free plan a snippet can't fill them in. */
    fun isRestricted(snippet: SnippetItem): Boolean = termiusStorage.isFreePlan()

    private companion object {
        const val VARIABLE_TYPE = "VARIABLE"
    }
}
