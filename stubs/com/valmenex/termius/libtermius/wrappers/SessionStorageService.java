// Stand-in for the terminal library's session storage service: keeps the app's live sessions by
// id (port forwarding, host chains, terminals) and the agent-forwarding keys for as long as the process runs.
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.util.SparseArray;

import com.server.auditor.ssh.client.models.ActiveConnection;

import java.util.ArrayList;
import java.util.List;

import app.terminalsession.TerminalSession;
import gk.SessionStorage;

public final class SessionStorageService implements SessionStorage {
    private final Context context;
    public final SparseArray<HostChainSession> mHostChainSessions = new SparseArray<>();
    public final SparseArray<PortForwardingSession> mPortForwardingSessions = new SparseArray<>();
    public final SparseArray<TerminalSession> mTerminalSessions = new SparseArray<>();
    /** The keys offered through SSH agent forwarding. */
    public final SshAgentStorage sshAgentStorage = new SshAgentStorage();
    /** The notifications of the live terminal sessions. */
    public final ConnectionNotificationHelper mNotificationHelper;

    SessionStorageService(Context context) {
        this.context = context;
        this.mNotificationHelper = new ConnectionNotificationHelper(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public synchronized void savePFSession(long sessionId, PortForwardingSession session) {
        mPortForwardingSessions.put((int) sessionId, session);
    }

    /** Gives the terminal session with this id its connection record; nothing when there is none. */
    public synchronized void updateActiveConnection(int sessionId, ActiveConnection connection) {
        TerminalSession session = mTerminalSessions.get(sessionId);
        if (session != null) {
            session.setActiveConnection(connection);
        }
    }

    /** Sessions live in memory for the process; none outlives it, saved or not. */
    @Override
    public synchronized void saveTerminalSession(long sessionId, TerminalSession session, boolean saveSession) {
        mTerminalSessions.put((int) sessionId, session);
    }

    /** Brings the session notifications in line with the live sessions after the given change. */
    public void updateNotification(int state) {
        List<Integer> ids = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < mTerminalSessions.size(); i++) {
                ids.add(mTerminalSessions.keyAt(i));
            }
        }
        mNotificationHelper.retain(ids);
    }
}
