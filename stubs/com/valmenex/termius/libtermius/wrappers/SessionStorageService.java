// Stand-in for the terminal library's session storage service: keeps the app's live sessions by
// id (port forwarding, host chains) and the agent-forwarding keys for as long as the process runs.
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.util.SparseArray;

import gk.SessionStorage;

public final class SessionStorageService implements SessionStorage {
    private final Context context;
    public final SparseArray<HostChainSession> mHostChainSessions = new SparseArray<>();
    public final SparseArray<PortForwardingSession> mPortForwardingSessions = new SparseArray<>();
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
}
