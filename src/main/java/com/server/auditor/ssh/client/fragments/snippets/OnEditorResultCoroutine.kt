/*
 * Refreshes the snippet editor screen after the editor returns by re-reading the snippet by local
 * id, rebinding it, then navigating back.
 */
package com.server.auditor.ssh.client.fragments.snippets

import androidx.activity.result.ActivityResult
import com.server.auditor.ssh.client.database.models.SnippetDBModel

private suspend fun onEditorResultCoroutine(result: ActivityResult, snippetEditorScreen: SnippetEditorScreen) {
    // Reload the snippet from the database when the editor reports result code 1000
    if (result.resultCode == 1000) {
        val pageSnippetModel: SnippetDBModel? = snippetEditorScreen.snippet
        // With no current snippet or no local id this stays null, and the screen's snippet is then
        // cleared.
        var snippetDBModel: SnippetDBModel? = pageSnippetModel?.idInDatabase?.let {
            snippetEditorScreen.snippetDBAdapter.getItemByLocalId(it)
        }
        snippetEditorScreen.snippet = snippetDBModel
        snippetEditorScreen.bindSnippetModel(snippetEditorScreen.snippet)
        snippetEditorScreen.navigateBack()
    }
}
