/*
 * Shows a host-select step that asks the user to pick an SSH key, with a prompt built from the
 * step's title, a save-to-host switch and a key list. bindListeners must run before showStep,
 * because it creates the adapter that showStep fills and onItemClick reads. A click passes the key
 * at that position and the switch state to the presenter. onAttach disables the list, the switch
 * and adapter selection, onDetach re-enables them, and showStep calls onDetach after loading keys.
 */
package com.server.auditor.ssh.client.fragments.connection;

import android.graphics.Point;
import android.view.View;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.FragmentSshKeyHostsBinding;
import app.quaviria.CheckedChangeListener;
import app.quaviria.InteractListener;
import app.ui.keys.KeyListAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SshKeyHostsView implements ConnectionFlowView, InteractListener {
    private final FragmentSshKeyHostsBinding binding;

    private final NewConnectionFlowPresenter presenter;

    /**
     * Null until bindListeners runs, so showStep, onItemClick, onAttach and onDetach all need that
     * call first.
     */
    private KeyListAdapter adapter;

    public SshKeyHostsView(FragmentSshKeyHostsBinding binding, NewConnectionFlowPresenter presenter) {
        this.binding = binding;
        this.presenter = presenter;
    }

    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep.HostSelectStep step) {
        // The step title is inserted into the string resource, and the result is parsed as HTML so
        // markup in the resource renders.
        String html = binding.getRoot().getContext().getString(R.string.connection_flow_host_select_ssh_key_request, step.getTitle());
        binding.requestText.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));

        binding.saveToHostSwitch.setChecked(step.isSaveToHost());

        binding.saveToHostSwitch.setVisibility(step.isSaveToHostVisible() ? View.VISIBLE : View.GONE);

        // Replaces the adapter's items in place; the notifyDataSetChanged in onDetach below is
        // what makes the list redraw with the new keys.
        adapter.getItems().clear();
        adapter.getItems().addAll(step.getKeys());

        onDetach();
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        // Any step that is not a HostSelectStep makes this cast throw ClassCastException.
        showStep((NewConnectionFlowDialog.ConnectionFlowStep.HostSelectStep) step);
    }

    @Override
    public void bindListeners() {
        adapter = new KeyListAdapter(new ArrayList<>(), this);

        binding.hostList.setAdapter(adapter);
        binding.hostList.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext()));
    }

    // The following three delegate to the interface's default implementations.
    @Override
    public void onNavigationEvent(Function1 callback) {
        ConnectionFlowView.DefaultImpls.onNavigationEvent(this, callback);
    }

    @Override
    public void runCallback(Function0 callback) {
        ConnectionFlowView.DefaultImpls.runCallback(this, callback);
    }

    @Override
    public void setEditHostVisible(boolean isEditHostVisible) {
        ConnectionFlowView.DefaultImpls.setEditHostVisible(this, isEditHostVisible);
    }

    @Override
    public void onItemClick(int i, CheckedChangeListener checkedChangeListener) {
        // Position i indexes the adapter's current items, and the switch is read at click time, so
        // toggling it before clicking changes what is sent.
        presenter.onSshKeySelected(adapter.getItems().get(i), binding.saveToHostSwitch.isChecked());
    }

    @Override
    public boolean onItemTouch(int i, Point point, CheckedChangeListener checkedChangeListener) {
        // Returning false reports touches and long clicks as not handled here.
        return false;
    }

    @Override
    public boolean onItemLongClick(int i, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    @Override
    public void onAttach() {
        binding.hostList.setEnabled(false);
        binding.saveToHostSwitch.setEnabled(false);
        binding.hostList.setEnabled(false);
        this.adapter.setSelectionEnabled(false);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        binding.hostList.setEnabled(true);
        binding.saveToHostSwitch.setEnabled(true);
        binding.hostList.setEnabled(true);
        this.adapter.setSelectionEnabled(true);
        this.adapter.notifyDataSetChanged();
    }

}
