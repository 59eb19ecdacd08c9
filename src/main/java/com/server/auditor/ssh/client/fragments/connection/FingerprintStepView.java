/*
 * Renders the host-key check step of the connection flow and passes the user's trust decision to
 * the shared presenter. The expected order is onAttach, then bindListeners, then showStep with a
 * FingerprintStep, so the trust button becomes usable only after showFingerprintStep has filled in
 * the message. Clicks go straight to presenter.onTrustHostClicked, and the hooks this step does
 * not customise defer to the ConnectionFlowView defaults.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.view.View;

import androidx.core.text.HtmlCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.databinding.FingerprintStepBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a host key fingerprint and lets the user trust the host. The trust button is disabled
 * on attach until the fingerprint is shown, and re-enabled on detach.
 */
public final class FingerprintStepView implements ConnectionFlowView {
    private final FingerprintStepBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public FingerprintStepView(FingerprintStepBinding fingerprintStepBinding, NewConnectionFlowPresenter newConnectionFlowPresenter) {
        Intrinsics.checkNotNullParameter(fingerprintStepBinding, "binding");
        Intrinsics.checkNotNullParameter(newConnectionFlowPresenter, "presenter");
        this.binding = fingerprintStepBinding;
        this.presenter = newConnectionFlowPresenter;
    }

    /**
     * The static helper receives the view explicitly; the lambda in bindListeners passes this, and
     * the clicked View argument is ignored.
     */
    private static final void onTrustHostClick(FingerprintStepView fingerprintStepView, View view) {
        fingerprintStepView.presenter.onTrustHostClicked();
    }

    @Override
    public void onAttach() {
        this.binding.trustThisHostButton.setEnabled(false);
    }

    @Override
    public void bindListeners() {
        this.binding.trustThisHostButton.setOnClickListener(view -> onTrustHostClick(this, view));
    }

    @Override
    public void onDetach() {
        this.binding.trustThisHostButton.setEnabled(true);
    }

    public void showFingerprintStep(NewConnectionFlowDialog.ConnectionFlowStep.FingerprintStep fingerprintStep) {
        Intrinsics.checkNotNullParameter(fingerprintStep, "step");
        // A changed key selects the warning string and a first contact selects the request string;
        // both receive host, key type and fingerprint as format arguments, in that order.
        int message = fingerprintStep.isChanged() ? R.string.connection_flow_host_key_changed : R.string.connection_flow_host_fingerprint_request;
        String string = this.binding.getRoot().getContext().getString(message, fingerprintStep.getHost(), fingerprintStep.getKeyType(), fingerprintStep.getFingerprint());
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Flag 0 is the legacy HTML mode, so markup in the resource string is rendered rather than
        // shown as literal tags.
        this.binding.fingerprintMessageText.setText(HtmlCompat.fromHtml(string, 0));
        // The button is enabled here rather than in bindListeners, so a host cannot be trusted
        // before its fingerprint is on screen; focus then moves to the button so it can be
        // activated straight away.
        this.binding.trustThisHostButton.setEnabled(true);
        this.binding.trustThisHostButton.requestFocus();
    }

    @Override
    public void setEditHostVisible(boolean z) {
        ConnectionFlowView.DefaultImpls.setEditHostVisible(this, z);
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep connectionFlowStep) {
        // The cast throws ClassCastException if the flow passes this view any other step type.
        showFingerprintStep((NewConnectionFlowDialog.ConnectionFlowStep.FingerprintStep) connectionFlowStep);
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
