/*
 * Parses the snippet's script into parts and keeps one VariableInfo per variable name, with one
 * annotation per occurrence in the shown text. It then steps the user through the variables.
 * current and the values drive updateStyles, and run joins the parts back with each variable
 * replaced by its value.
 */
package com.server.auditor.ssh.client.presenters.snippets

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.snippets.SnippetVariableSetupView
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptInteractor
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetScriptType
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import moxy.MvpPresenter

/**
 * The snippet's variables (each name once) are filled in one after another; run hands on the
 * snippet with every variable replaced by its value, once all have one.
 */
class SnippetVariableSetupPresenter(
    private val snippet: SnippetItem,
    private val sessionId: Int,
    private val executeImmediately: Boolean,
    private val snippetSource: SnippetSourceOrigin,
) : MvpPresenter<SnippetVariableSetupView>() {

    /** A variable: its name (the field's hint) and the value typed for it. */
    class VariableInfo(val hint: String) {
        var value: String = ""
            private set

        /**
         * Nothing in this presenter calls updateValue; onVariableTextChanged only restyles, so the
         * value must already be set when it is called.
         */
        fun updateValue(text: String) {
            value = text
        }
    }

    /**
     * A null parse result becomes an empty list, leaving no text and no variables.
     */
    private val structure =
        SnippetScriptInteractor(TermiusStorage.getInstance()).parseScriptStructure(snippet.scriptStructure).orEmpty()
    /**
     * Example: the parts "ssh ", host, " -p ", port, " ", host give the two entries host and port.
     */
    private val variables = structure.filter { it.type == SnippetScriptType.VARIABLE }
        .map { it.content }.distinct().map { VariableInfo(it) }
    /**
     * There is one pair per occurrence, in text order; both host occurrences above point at the
     * same VariableInfo.
     */
    private val annotations = mutableListOf<Pair<TextRoundedBgAnnotation, VariableInfo>>()
    private var current: VariableInfo? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initializeViews()
        val text = SpannableStringBuilder()
        structure.forEach { part ->
            val start = text.length
            text.append(part.content)
            if (part.type == SnippetScriptType.VARIABLE) {
                val annotation = TextRoundedBgAnnotation()
                // start is taken before the append, so the span covers exactly this variable's
                // text.
                text.setSpan(annotation, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                annotations += annotation to variables.first { it.hint == part.content }
            }
        }
        viewState.setSnippetText(text)
        showVariable(0)
    }

    private fun showVariable(index: Int) {
        // An index past the end returns before current changes; with no variables, nothing is
        // shown or styled.
        current = variables.getOrNull(index) ?: return
        viewState.showVariable(variables[index])
        viewState.updateActionButtonText(index == variables.lastIndex)
        updateStyles()
    }

    private fun updateStyles() {
        annotations.forEach { (annotation, variable) ->
            viewState.updateAnnotationStyle(annotation, variable === current, variable.value.isNotEmpty())
        }
        // all() on an empty list is true, so run is enabled whenever updateStyles runs with no
        // variables.
        viewState.setRunButtonEnabled(variables.all { it.value.isNotEmpty() })
        viewState.invalidateSnippetText()
    }

    fun onVariableTextChanged() = updateStyles()

    /** Next goes to the following variable; on the last one (done) the field closes. */
    fun onActionButtonClicked() {
        // A null current gives -1, which moves to the first variable when any exist.
        val index = variables.indexOf(current)
        if (index < variables.lastIndex) {
            showVariable(index + 1)
        } else {
            viewState.setEditTextLayoutVisible(false)
        }
    }

    fun onEditTextHidden() {
        current = null
        viewState.setActionButtonVisible(false)
        updateStyles()
    }

    fun onRunButtonClicked() {
        if (variables.any { it.value.isEmpty() }) return
        // With host db1 and port 22, the example above becomes "ssh db1 -p 22 db1".
        val script = structure.joinToString("") { part ->
            if (part.type == SnippetScriptType.VARIABLE) variables.first { it.hint == part.content }.value else part.content
        }
        viewState.finishWithSnippet(SnippetItem(snippet, script), sessionId, executeImmediately, snippetSource)
    }

    fun onRunAreaClicked() = onRunButtonClicked()
}
