package com.server.auditor.ssh.client.models

import kotlinx.serialization.Serializable

/**
 * A terminal colour theme as its asset describes it: 16 palette colours (8 normal, then 8
 * bright), then the background, foreground, cursor and selection colours, all as "#RRGGBB"
 * (the selection may be "#RRGGBBAA").
 */
@Serializable
data class TerminalScheme(
    val name: String,
    val colors: List<String>,
    val backgroundColor: String,
    val foregroundColor: String,
    val cursorColor: String,
    val selectionColor: String
)
