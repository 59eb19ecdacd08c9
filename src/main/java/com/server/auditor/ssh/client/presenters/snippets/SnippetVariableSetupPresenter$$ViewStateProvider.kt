/*
 * Supplies Moxy with the view state for snippet variable setup.
 * SnippetVariableSetupPresenterViewState implements SnippetVariableSetupView by passing every call
 * to command() with a tag and a lambda that makes the same call on a view.
 * SnippetVariableSetupPresenter sends the text, variable, style and button calls here while the
 * user fills the variables, then one of the finishing calls.
 */
package com.server.auditor.ssh.client.presenters.snippets

import android.text.Editable
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.snippets.SnippetVariableSetupView
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `SnippetVariableSetupPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = SnippetVariableSetupPresenterViewState()
}

/** Records the presenter's SnippetVariableSetupView calls for the attached and later views. */
class SnippetVariableSetupPresenterViewState : CommandViewState<SnippetVariableSetupView>(), SnippetVariableSetupView {
    override fun initializeViews() = command("initializeViews") { it.initializeViews() }
    override fun setSnippetText(text: Editable) = command("setSnippetText") { it.setSnippetText(text) }
    override fun showVariable(variableInfo: SnippetVariableSetupPresenter.VariableInfo) =
        command("showVariable") { it.showVariable(variableInfo) }
    /**
     * The tag adds the annotation's identity hash, so calls for different annotation objects
     * normally get different tags, while repeated calls for one annotation share a tag. With
     * annotations A and B, the tags are the name plus A's hash and the name plus B's hash.
     */
    override fun updateAnnotationStyle(annotation: TextRoundedBgAnnotation, isCurrent: Boolean, isFilled: Boolean) =
        command("updateAnnotationStyle" + System.identityHashCode(annotation)) { it.updateAnnotationStyle(annotation, isCurrent, isFilled) }
    /**
     * invalidateSnippetText and the three finishing calls are the only ones given once = true.
     */
    override fun invalidateSnippetText() = command("invalidateSnippetText", once = true) { it.invalidateSnippetText() }
    override fun updateActionButtonText(isDone: Boolean) = command("updateActionButtonText") { it.updateActionButtonText(isDone) }
    override fun setActionButtonVisible(isVisible: Boolean) = command("setActionButtonVisible") { it.setActionButtonVisible(isVisible) }
    override fun setRunButtonEnabled(isEnabled: Boolean) = command("setRunButtonEnabled") { it.setRunButtonEnabled(isEnabled) }
    override fun setEditTextLayoutVisible(isVisible: Boolean) = command("setEditTextLayoutVisible") { it.setEditTextLayoutVisible(isVisible) }
    override fun finishWithSnippet(
        snippetItem: SnippetItem,
        sessionId: Int,
        executeSnippetImmediately: Boolean,
        snippetSource: SnippetSourceOrigin
    ) = command("finishWithSnippet", once = true) { it.finishWithSnippet(snippetItem, sessionId, executeSnippetImmediately, snippetSource) }
    override fun cancelAndFinish() = command("cancelAndFinish", once = true) { it.cancelAndFinish() }
    override fun finishActivity() = command("finishActivity", once = true) { it.finishActivity() }
}
