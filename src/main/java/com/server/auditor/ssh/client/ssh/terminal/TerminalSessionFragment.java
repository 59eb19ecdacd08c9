package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import app.terminalsession.TerminalSession;
import databinding.TerminalSessionBinding;

/** One page of the terminal screen: the terminal view of one live terminal session. */
public class TerminalSessionFragment extends Fragment {

    private static final String ARG_SESSION_ID = "session_id";

    private TerminalSessionBinding binding;

    public static TerminalSessionFragment newInstance(int sessionId) {
        TerminalSessionFragment fragment = new TerminalSessionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    public int getSessionId() {
        return requireArguments().getInt(ARG_SESSION_ID);
    }

    /** The connection the session was opened for; null once the session is gone. */
    @Nullable
    public Connection getConnection() {
        return SessionManager.getInstance().getActiveConnection(getSessionId());
    }

    public TerminalSessionBinding getBinding() {
        return binding;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = TerminalSessionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TerminalSession session = SessionManager.getInstance().getTerminalSession(getSessionId());
        binding.terminalView.attachSession(session);
    }

    @Override
    public void onDestroyView() {
        binding.terminalView.attachSession(null);
        binding = null;
        super.onDestroyView();
    }
}
