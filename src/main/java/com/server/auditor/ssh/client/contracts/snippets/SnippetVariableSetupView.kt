/*
 * Declares the calls of the screen where a snippet's variables are filled in. The snippet text
 * arrives as an Editable. Its variable annotations are restyled by two flags, current and filled,
 * and the text is redrawn through invalidateSnippetText. The screen ends by returning the snippet
 * with a session id, a run-now flag and its source, or by cancelling.
 */
package com.server.auditor.ssh.client.contracts.snippets

import android.text.Editable
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.presenters.snippets.SnippetVariableSetupPresenter
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import moxy.MvpView

/** The snippet's variables are filled in one after another before it runs. */
interface SnippetVariableSetupView : MvpView {
    fun initializeViews()
    fun setSnippetText(text: Editable)
    fun showVariable(variableInfo: SnippetVariableSetupPresenter.VariableInfo)
    fun updateAnnotationStyle(annotation: TextRoundedBgAnnotation, isCurrent: Boolean, isFilled: Boolean)
    fun invalidateSnippetText()
    fun updateActionButtonText(isDone: Boolean)
    fun setActionButtonVisible(isVisible: Boolean)
    fun setRunButtonEnabled(isEnabled: Boolean)
    fun setEditTextLayoutVisible(isVisible: Boolean)
    fun finishWithSnippet(
        snippetItem: SnippetItem,
        sessionId: Int,
        executeSnippetImmediately: Boolean,
        snippetSource: SnippetSourceOrigin
    )
    fun cancelAndFinish()
    fun finishActivity()
}
