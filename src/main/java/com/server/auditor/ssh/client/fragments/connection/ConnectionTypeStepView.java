/*
 * One step view of the connection flow screen, driving a view-bound layout of two buttons and a
 * title. bindListeners wires the buttons to the presenter, and showStep fills the title with the
 * host. The other interface methods keep the interface's own default behaviour.
 */
package com.server.auditor.ssh.client.fragments.connection;

import androidx.core.text.HtmlCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import app.connection.ConnectionType;
import app.databinding.ConnectionTypeStepBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Asks over which kind of connection an address with no scheme is reached: SSH or Telnet.
 */
public final class ConnectionTypeStepView implements ConnectionFlowView {
    private final ConnectionTypeStepBinding binding;
    private final NewConnectionFlowPresenter presenter;

    public ConnectionTypeStepView(ConnectionTypeStepBinding binding, NewConnectionFlowPresenter presenter) {
        this.binding = binding;
        this.presenter = presenter;
    }

    @Override
    public void bindListeners() {
        // Either button only reports the chosen type; what follows is left to the presenter.
        binding.sshButton.setOnClickListener(view -> presenter.onConnectionTypeSelected(ConnectionType.ssh));
        binding.telnetButton.setOnClickListener(view -> presenter.onConnectionTypeSelected(ConnectionType.telnet));
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        // The cast holds because the flow screen hands this view only ConnectionTypeStep
        // instances; any other step would throw ClassCastException.
        String host = ((NewConnectionFlowDialog.ConnectionFlowStep.ConnectionTypeStep) step).getHost();
        binding.connectionTypeTitle.setText(HtmlCompat.fromHtml(
                binding.getRoot().getContext().getString(R.string.connection_flow_choose_connection_type, host), 0));
        // Focus starts on SSH, so that choice can be confirmed right away from a keyboard.
        binding.sshButton.requestFocus();
    }

    @Override
    public void onAttach() {
        // Each of these forwards to the Kotlin interface's own body through DefaultImpls, keeping
        // its default behaviour.
        ConnectionFlowView.DefaultImpls.onAttach(this);
    }

    @Override
    public void onDetach() {
        ConnectionFlowView.DefaultImpls.onDetach(this);
    }

    @Override
    public void setEditHostVisible(boolean isEditHostVisible) {
        ConnectionFlowView.DefaultImpls.setEditHostVisible(this, isEditHostVisible);
    }

    @Override
    public void onNavigationEvent(Function1 callback) {
        ConnectionFlowView.DefaultImpls.onNavigationEvent(this, callback);
    }

    @Override
    public void runCallback(Function0 callback) {
        ConnectionFlowView.DefaultImpls.runCallback(this, callback);
    }
}
