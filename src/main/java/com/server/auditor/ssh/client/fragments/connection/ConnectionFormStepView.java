/*
 * Drives the form step of the new-connection flow by forwarding clicks on the primary and
 * edit-host buttons to the presenter and rendering FormStep data into the bound layout.
 * bindListeners must run before any click reaches the presenter. showFormStep sets the button
 * state and title, then tells the presenter the step is shown. It then scrolls the form after the
 * current UI pass and moves focus to one of the two buttons.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.view.View;

import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.databinding.ConnectionFormBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionFormStepView implements ConnectionFlowView {
    private final ConnectionFormBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public ConnectionFormStepView(ConnectionFormBinding connectionFormBinding, NewConnectionFlowPresenter newConnectionFlowPresenter) {
        Intrinsics.checkNotNullParameter(connectionFormBinding, "binding");
        Intrinsics.checkNotNullParameter(newConnectionFlowPresenter, "presenter");
        this.binding = connectionFormBinding;
        this.presenter = newConnectionFlowPresenter;
    }

    private static final void onPrimaryClicked(ConnectionFormStepView connectionFormStepView, View view) {
        connectionFormStepView.presenter.onPrimaryClick();
    }

    private static final void onEditHostClicked(ConnectionFormStepView connectionFormStepView, View view) {
        connectionFormStepView.presenter.onEditHostClick();
    }

    private static final void scrollToBottom(ConnectionFormStepView connectionFormStepView) {
        // Called only from the Runnable posted in showFormStep, so it runs after the new title
        // text has been queued for layout.
        connectionFormStepView.binding.scrollView.fullScroll(130);
    }

    @Override
    public void onNavigationEvent(Function1 callback) {
        ConnectionFlowView.DefaultImpls.onNavigationEvent(this, callback);
    }

    @Override
    public void runCallback(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        callback.invoke();
    }

    @Override
    public void onAttach() {
        ConnectionFlowView.DefaultImpls.onAttach(this);
    }

    @Override
    public void bindListeners() {
        // Each lambda captures this view and routes through the static helpers above, so a click
        // always reaches this view's presenter.
        ConnectionFormStepView view = this;
        this.binding.primaryButton.setOnClickListener(v -> onPrimaryClicked(view, v));
        this.binding.editHostButton.setOnClickListener(v -> onEditHostClicked(view, v));
    }

    @Override
    public void setEditHostVisible(boolean z) {
        View editHostButton = this.binding.editHostButton;
        Intrinsics.checkNotNullExpressionValue(editHostButton, "editHostButton");
        // GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
        editHostButton.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    public void showFormStep(NewConnectionFlowDialog.ConnectionFlowStep.FormStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        this.binding.primaryButton.setEnabled(step.isPrimaryEnabled());
        this.binding.title.setText(step.getTitleText());
        // The presenter is notified after the button and title are updated but before the scroll
        // and focus changes.
        this.presenter.onStepShown();
        this.binding.title.post(new Runnable() {
            @Override
            public final void run() {
                ConnectionFormStepView.scrollToBottom(ConnectionFormStepView.this);
            }
        });
        // Focus goes to the edit-host button only when the step asks for it and to the primary
        // button otherwise, so one of the two always requests focus.
        if (step.isFocusOnEditHost()) {
            this.binding.editHostButton.requestFocus();
        } else {
            this.binding.primaryButton.requestFocus();
        }
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep connectionFlowStep) {
        // Callers must pass a FormStep; any other step type fails the cast.
        showFormStep((NewConnectionFlowDialog.ConnectionFlowStep.FormStep) connectionFlowStep);
    }

    @Override
    public void onDetach() {
        ConnectionFlowView.DefaultImpls.onDetach(this);
    }
}
