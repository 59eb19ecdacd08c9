/*
 * Shows the step reported when a snippet variable cannot be resolved: an HTML error message that
 * names the variable, the snippet text and an optional footer. The action button forwards to
 * presenter.onSnippetErrorActionClicked. Attach, detach and the other hooks fall back to the
 * ConnectionFlowView defaults, and showStep must receive a SnippetErrorStep.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.databinding.SnippetStepBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SnippetStepView implements ConnectionFlowView {
    private final SnippetStepBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public SnippetStepView(SnippetStepBinding snippetStepBinding, NewConnectionFlowPresenter newConnectionFlowPresenter) {
        Intrinsics.checkNotNullParameter(snippetStepBinding, "binding");
        Intrinsics.checkNotNullParameter(newConnectionFlowPresenter, "presenter");
        this.binding = snippetStepBinding;
        this.presenter = newConnectionFlowPresenter;
    }

    private static final void onActionClick(SnippetStepView snippetStepView, View view) {
        snippetStepView.presenter.onSnippetErrorActionClicked();
    }

    @Override
    public void onAttach() {
        ConnectionFlowView.DefaultImpls.onAttach(this);
    }

    @Override
    public void bindListeners() {
        this.binding.actionButton.setOnClickListener(view -> onActionClick(this, view));
    }

    @Override
    public void onDetach() {
        ConnectionFlowView.DefaultImpls.onDetach(this);
    }

    @Override
    public void setEditHostVisible(boolean z) {
        ConnectionFlowView.DefaultImpls.setEditHostVisible(this, z);
    }

    public void showSnippetErrorStep(NewConnectionFlowDialog.ConnectionFlowStep.SnippetErrorStep snippetErrorStep) {
        Intrinsics.checkNotNullParameter(snippetErrorStep, "step");
        // The variable name is the only format argument, and the formatted string is parsed as
        // legacy HTML so its markup is rendered.
        String string = this.binding.getRoot().getContext().getString(R.string.connection_flow_host_snippet_variable_error, snippetErrorStep.getVariableName());
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.binding.errorText.setText(HtmlCompat.fromHtml(string, 0));
        // The plain original text is set first; the branch below then either replaces it with the
        // spannable highlighted version or sets it again.
        this.binding.snippetText.setText(snippetErrorStep.getOriginalText());
        // When resolution left the text unchanged, the highlighted text goes into the snippet
        // field itself and the footer has nothing different to show. For example, equal original
        // and resolved texts hide the footer, while any difference takes the footer branch below.
        if (Intrinsics.areEqual(snippetErrorStep.getOriginalText(), snippetErrorStep.getResolvedText())) {
            this.binding.snippetText.setText(snippetErrorStep.getHighlightedText(), TextView.BufferType.SPANNABLE);
            View view = this.binding.footerText;
            Intrinsics.checkNotNullExpressionValue(view, "footerText");
            // GONE rather than INVISIBLE, so the hidden footer takes no layout space.
            view.setVisibility(View.GONE);
            return;
        }
        this.binding.snippetText.setText(snippetErrorStep.getOriginalText());
        TextView textView = this.binding.footerText;
        // The footer prefers the highlighted text and falls back to the plain resolved text when
        // the highlighted text is null.
        CharSequence highlighted = snippetErrorStep.getHighlightedText();
        if (highlighted == null) {
            highlighted = snippetErrorStep.getResolvedText();
        }
        textView.setText(highlighted, TextView.BufferType.SPANNABLE);
        View view2 = this.binding.footerText;
        Intrinsics.checkNotNullExpressionValue(view2, "footerText");
        // The footer must be shown again here because an earlier step may have hidden it.
        view2.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep connectionFlowStep) {
        // A step of any other type throws ClassCastException at this cast.
        showSnippetErrorStep((NewConnectionFlowDialog.ConnectionFlowStep.SnippetErrorStep) connectionFlowStep);
    }

    @Override
    public void onNavigationEvent(Function1 function1) {
        ConnectionFlowView.DefaultImpls.onNavigationEvent(this, function1);
    }

    @Override
    public void runCallback(Function0 function0) {
        ConnectionFlowView.DefaultImpls.runCallback(this, function0);
    }
}
