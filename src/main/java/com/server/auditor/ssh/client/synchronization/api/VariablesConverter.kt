package com.server.auditor.ssh.client.synchronization.api

import java.util.Locale

/**
 * Colour scheme names between the app ("Solarized Dark") and the sync API ("solarized-dark").
 */
object VariablesConverter {

    @JvmStatic
    fun deconvertToAPIColorScheme(clientName: String?): String =
        clientName.orEmpty().trim().lowercase(Locale.ROOT).replace(' ', '-')

    @JvmStatic
    fun convertToClientColorScheme(apiName: String): String =
        apiName.split('-').filter { it.isNotEmpty() }.joinToString(" ") { word ->
            word.replaceFirstChar { it.titlecase(Locale.ROOT) }
        }
}
