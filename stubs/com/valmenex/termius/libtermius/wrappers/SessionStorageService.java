// Stand-in for the terminal library's session storage service: keeps the app's live sessions by
// id (port forwarding, host chains, terminals) and the agent-forwarding keys for as long as the process runs.
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.util.SparseArray;

import app.terminalsession.TerminalSession;
import gk.SessionStorage;

public final class SessionStorageService implements SessionStorage {
    private final Context context;
    public final SparseArray<HostChainSession> mHostChainSessions = new SparseArray<>();
    public final SparseArray<PortForwardingSession> mPortForwardingSessions = new SparseArray<>();
    public final SparseArray<TerminalSession> mTerminalSessions = new SparseArray<>();
    /** The keys offered through SSH agent forwarding. */
    public final SshAgentStorage sshAgentStorage = new SshAgentStorage();

    SessionStorageService(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public synchronized void savePFSession(long sessionId, PortForwardingSession session) {
        mPortForwardingSessions.put((int) sessionId, session);
    }

    /** Sessions live in memory for the process; none outlives it, saved or not. */
    @Override
    public synchronized void saveTerminalSession(long sessionId, TerminalSession session, boolean saveSession) {
        mTerminalSessions.put((int) sessionId, session);
    }
}
