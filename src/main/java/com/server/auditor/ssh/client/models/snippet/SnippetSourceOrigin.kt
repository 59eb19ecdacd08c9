package com.server.auditor.ssh.client.models.snippet

/** Where a snippet run was started: the snippets page of the main screen. */
enum class SnippetSourceOrigin {
    SnippetsList,
}
