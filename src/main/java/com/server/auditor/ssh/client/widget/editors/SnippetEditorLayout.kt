/*
 * Shows the title of a startup snippet in an EditorRowLayout row, preferring the host's own
 * snippet over the inherited one, and forwards taps to a callback.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import com.server.auditor.ssh.client.models.SnippetItem

/** The startup snippet row: the host's snippet or the inherited one; a tap picks one. */
class SnippetEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    class InheritedSnippetProperties(val snippet: SnippetItem, val groupTitle: String?)

    class SnippetEditorProperties(val snippet: SnippetItem?, val inherited: InheritedSnippetProperties?)

    interface OnSnippetEditorCallback {
        fun onLockedClicked()
        fun onPropertiesChanged(snippetEditorProperties: SnippetEditorProperties)
        fun onEditorClicked()
    }

    private var callback: OnSnippetEditorCallback? = null

    init {
        titleView.text = "Startup snippet"
    }

    fun setOnSnippetEditorCallback(callback: OnSnippetEditorCallback) {
        this.callback = callback
    }

    fun updateProperties(properties: SnippetEditorProperties) {
        // With neither snippet the value line is empty. The group title goes to the hint only when
        // the own snippet is null; an own snippet passes null and clears it.
        valueView.text = (properties.snippet ?: properties.inherited?.snippet)?.title ?: ""
        showInheritedHint(if (properties.snippet == null) properties.inherited?.groupTitle else null)
    }

    /**
     * A locked row reports onLockedClicked instead of opening the picker; with no callback,
     * nothing happens.
     */
    override fun onRowClicked() {
        if (isLocked) callback?.onLockedClicked() else callback?.onEditorClicked()
    }
}
