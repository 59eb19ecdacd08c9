/*
 * Asks the screen's activity, if attached, to rebuild its options menu.
 */
package com.server.auditor.ssh.client.fragments.snippets

private suspend fun invalidateMenuCoroutine(snippetEditorScreen: SnippetEditorScreen) {
    snippetEditorScreen.activity?.invalidateOptionsMenu()
}
