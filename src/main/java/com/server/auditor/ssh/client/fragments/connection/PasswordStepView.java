/*
 * Drives the prompt step where the user answers a server question such as a password: it shows the
 * prompt, sends the typed answer to the shared presenter and then hides the value in the field. A
 * submission starts from submitButton or from the keyboard's editor action, which goes through
 * performClick so both follow the same path. The secondary button calls
 * presenter.onSecondaryActionClicked, and onNavigationEvent hands the input field itself to the
 * caller.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.databinding.PasswordStepBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import wf.PasswordMasker;

public final class PasswordStepView implements ConnectionFlowView {
    private final PasswordStepBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public PasswordStepView(PasswordStepBinding passwordStepBinding, NewConnectionFlowPresenter newConnectionFlowPresenter) {
        Intrinsics.checkNotNullParameter(passwordStepBinding, "binding");
        Intrinsics.checkNotNullParameter(newConnectionFlowPresenter, "presenter");
        this.binding = passwordStepBinding;
        this.presenter = newConnectionFlowPresenter;
    }

    private static final void onSubmitClick(PasswordStepView passwordStepView, View view) {
        NewConnectionFlowPresenter newConnectionFlowPresenter = passwordStepView.presenter;
        // The answer is submitted first, while the field still holds the real input, so masking it
        // afterwards never changes what the presenter receives.
        newConnectionFlowPresenter.onInteractiveInputSubmitted(String.valueOf(passwordStepView.binding.interactiveInputField.getText()));
        passwordStepView.binding.interactiveInputField.setTransformationMethod(new PasswordTransformationMethod());
        // Replace the entered text with a mask of the same length
        TextInputEditText textInputEditText = passwordStepView.binding.interactiveInputField;
        CharSequence text = textInputEditText.getText();
        // A null Editable leaves the field empty instead of masking it.
        textInputEditText.setText(text != null ? PasswordMasker.mask(text.length()) : null);
    }

    private static final void onSecondaryClick(PasswordStepView passwordStepView, View view) {
        passwordStepView.presenter.onSecondaryActionClicked();
    }

    private static final boolean onEditorAction(PasswordStepView passwordStepView, TextView textView, int i, KeyEvent keyEvent) {
        boolean z = false;
        // A non-null event whose action is not ACTION_DOWN (0) is ignored, so a hardware Enter key
        // submits once, on key down, and not again on key up.
        if (keyEvent != null && keyEvent.getAction() != 0) {
            return false;
        }
        // Submit on an IME action or on a key down without action
        if ((i & 6) != 0 || i == 0) {
            passwordStepView.binding.submitButton.performClick();
            z = true;
        }
        return z;
    }

    @Override
    public void onAttach() {
        // nextButton stays disabled while this step is attached because progress comes from
        // submitButton; onDetach enables it again for the view that follows.
        this.binding.nextButton.setEnabled(false);
    }

    @Override
    public void bindListeners() {
        this.binding.submitButton.setOnClickListener(view -> onSubmitClick(this, view));
        this.binding.secondaryButton.setOnClickListener(view -> onSecondaryClick(this, view));
        this.binding.interactiveInputField.setOnEditorActionListener((view, i, event) -> onEditorAction(this, view, i, event));
    }

    @Override
    public void onDetach() {
        this.binding.nextButton.setEnabled(true);
    }

    public void showPasswordStep(NewConnectionFlowDialog.ConnectionFlowStep.PasswordStep passwordStep) {
        Intrinsics.checkNotNullParameter(passwordStep, "step");
        this.binding.promptText.setText(passwordStep.getPrompt());
        // Clearing the field drops the previous answer or its mask, so each new prompt starts
        // empty.
        this.binding.interactiveInputField.setText(null);
    }

    @Override
    public void setEditHostVisible(boolean z) {
        ConnectionFlowView.DefaultImpls.setEditHostVisible(this, z);
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep connectionFlowStep) {
        showPasswordStep((NewConnectionFlowDialog.ConnectionFlowStep.PasswordStep) connectionFlowStep);
    }

    @Override
    public void onNavigationEvent(Function1 function1) {
        Intrinsics.checkNotNullParameter(function1, "callback");
        TextInputEditText textInputEditText = this.binding.interactiveInputField;
        Intrinsics.checkNotNullExpressionValue(textInputEditText, "interactiveInputField");
        // Unlike the other steps, this one overrides the default and hands the callback its input
        // field.
        function1.invoke(textInputEditText);
    }

    @Override
    public void runCallback(Function0 function0) {
        ConnectionFlowView.DefaultImpls.runCallback(this, function0);
    }
}
