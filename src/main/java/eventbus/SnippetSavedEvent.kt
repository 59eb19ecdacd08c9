package eventbus

import com.server.auditor.ssh.client.models.SnippetItem

/** Posted on the event bus after a snippet was stored by its editor. */
data class SnippetSavedEvent(val snippetItem: SnippetItem)
