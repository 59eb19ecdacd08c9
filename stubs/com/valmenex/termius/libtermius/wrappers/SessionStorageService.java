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
    /** The commands run for terminal sessions (mosh-server's start), by terminal session id. */
    public final SparseArray<ExecSession> execSessions = new SparseArray<>();
    private final SparseArray<ActiveConnection> pendingConnections = new SparseArray<>();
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

    /**
     * Gives the terminal session with this id its connection record (whose id becomes the session
     * id); a session not created yet gets it when it is saved.
     */
    public synchronized void updateActiveConnection(int sessionId, ActiveConnection connection) {
        connection.setId(sessionId);
        TerminalSession session = mTerminalSessions.get(sessionId);
        if (session != null) {
            session.setActiveConnection(connection);
        } else {
            pendingConnections.put(sessionId, connection);
        }
    }

    /** The connection record of the session with this id, created or still to be created. */
    public synchronized ActiveConnection getActiveConnection(int sessionId) {
        TerminalSession session = mTerminalSessions.get(sessionId);
        return session != null ? session.getActiveConnection() : pendingConnections.get(sessionId);
    }

    /** Sessions live in memory for the process; none outlives it, saved or not. */
    @Override
    public synchronized void saveTerminalSession(long sessionId, TerminalSession session, boolean saveSession) {
        ActiveConnection pending = pendingConnections.get((int) sessionId);
        pendingConnections.remove((int) sessionId);
        if (session.getActiveConnection() == null) {
            session.setActiveConnection(pending);
        }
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
