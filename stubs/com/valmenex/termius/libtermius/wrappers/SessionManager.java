// Stand-in for the terminal library's session manager: the one entry point to the live sessions
// and their storage (SessionStorageService), bound by the main screen.
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.transport.ssh.SshTarget;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpSessionTransport;

import app.terminalsession.TerminalSession;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.history.ConnectionState;
import app.hostmenu.SharedStateHolder;

import session.SessionConnectListener;
import sessionstate.OnSessionStateChangedListener;

public final class SessionManager {

    /** Posted when the session storage becomes available. */
    public static final class OnSessionStorageServiceConnectedEvent {
    }

    private static final SessionManager INSTANCE = new SessionManager();

    public volatile SessionStorageService mSessionStorageService;

    private final HostChainSessionHelper hostChainSessionHelper = new HostChainSessionHelper();

    private final ExecSessionHelper execSessionHelper = new ExecSessionHelper();

    private TerminalSessionHelper terminalSessionHelper;

    /** A log of terminal session starts and ends. */
    private final StringBuilder sessionsRaceLog = new StringBuilder();

    private int lastTerminalSessionId;

    private final Map<Integer, FileSystemSession> sftpSessions = new HashMap<>();

    private final List<Object> pendingIntentHandlers = new ArrayList<>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** Makes the session storage of the context's application available; true once it is. */
    public boolean bindService(Context context) {
        List<Object> handlers;
        synchronized (this) {
            Context application = context.getApplicationContext();
            if (mSessionStorageService != null && mSessionStorageService.getContext() == application) {
                return true;
            }
            // The storage, and the helper working on it, belong to one application object.
            mSessionStorageService = new SessionStorageService(application);
            terminalSessionHelper = null;
            handlers = new ArrayList<>(pendingIntentHandlers);
            pendingIntentHandlers.clear();
        }
        SharedStateHolder.getInstance().post(new OnSessionStorageServiceConnectedEvent());
        for (Object handler : handlers) {
            postIntentHandler(handler);
        }
        return true;
    }

    /**
     * Runs the main screen's launch-intent handler on the main thread once the session storage is
     * available; handlers enqueued before that wait, in order, for bindService. The handler is the
     * main screen's own nested LaunchIntentHandler, which implements no library type, so its
     * dispatchIntentAction() is called by name.
     */
    public void enqueueIntentHandler(Object handler) {
        synchronized (this) {
            if (mSessionStorageService == null) {
                pendingIntentHandlers.add(handler);
                return;
            }
        }
        postIntentHandler(handler);
    }

    private void postIntentHandler(Object handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                handler.getClass().getMethod("dispatchIntentAction").invoke(handler);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a launch-intent handler: " + handler, e);
            }
        });
    }

    /** The storage and its sessions outlive the screen that bound it. */
    public void unbindService(Context context) {
    }

    public ExecSessionHelper getExecSessionHelper() {
        return execSessionHelper;
    }

    /** The session storage as text, for logs. */
    public String getSessionStorageServiceString() {
        return String.valueOf(mSessionStorageService);
    }

    public boolean isSessionStorageServiceNull() {
        return mSessionStorageService == null;
    }

    /** Connects a host's jump hosts for the connection flow screen. */
    public HostChainSessionHelper getHostChainSessionHelper() {
        return hostChainSessionHelper;
    }

    public void closeHostChainSession(int sessionId) {
        hostChainSessionHelper.closeHostChainSession(sessionId);
    }

    /**
     * A terminal session id no earlier session of this process has had; the connection's record,
     * in the connecting state, waits under it for the session.
     */
    public synchronized int allocateNextTerminalSessionId(Integer hostId, Connection connection) {
        int sessionId = ++lastTerminalSessionId;
        SessionStorageService service = mSessionStorageService;
        if (service != null && connection != null) {
            ActiveConnection activeConnection = connection instanceof ActiveConnection
                    ? (ActiveConnection) connection : new ActiveConnection(connection);
            activeConnection.setConnectionStatus(ConnectionState.connecting);
            service.updateActiveConnection(sessionId, activeConnection);
        }
        return sessionId;
    }

    /** The connection record of the terminal session with this id; null when there is none. */
    public ActiveConnection getActiveConnection(int sessionId) {
        SessionStorageService service = mSessionStorageService;
        return service == null ? null : service.getActiveConnection(sessionId);
    }

    /** The helper that opens and closes the terminal sessions. */
    public synchronized TerminalSessionHelper getTerminalSessionHelper() {
        if (terminalSessionHelper == null) {
            terminalSessionHelper = new TerminalSessionHelper();
            terminalSessionHelper.setSessionsRaceLogger(sessionsRaceLog);
        }
        return terminalSessionHelper;
    }

    /** Disconnects the terminal session with this id, or cancels its start. */
    public void disconnectTerminalSession(int sessionId) {
        getTerminalSessionHelper().disconnectTerminalSession(sessionId);
    }

    /** Refreshes the notification of the terminal session with this id (after a rename, say). */
    public void updateNotification(int sessionId) {
        SessionStorageService service = mSessionStorageService;
        ActiveConnection connection = getActiveConnection(sessionId);
        if (service != null && connection != null) {
            service.mNotificationHelper.updateConnectionNotification(connection, sessionId,
                    connection.getOsModelType());
        }
    }

    /** The connection records of the live terminal sessions. */
    public List<ActiveConnection> getActiveTerminalConnection() {
        List<ActiveConnection> connections = new ArrayList<>();
        for (Integer id : getTerminalSessionIds()) {
            ActiveConnection connection = getActiveConnection(id);
            if (connection != null) {
                connections.add(connection);
            }
        }
        return connections;
    }

    /** The terminal session with this id; null when there is none. */
    public TerminalSession getTerminalSession(int sessionId) {
        SessionStorageService service = mSessionStorageService;
        if (service == null) {
            return null;
        }
        synchronized (service) {
            return service.mTerminalSessions.get(sessionId);
        }
    }

    public List<Integer> getTerminalSessionIds() {
        List<Integer> ids = new ArrayList<>();
        SessionStorageService service = mSessionStorageService;
        if (service != null) {
            synchronized (service) {
                for (int i = 0; i < service.mTerminalSessions.size(); i++) {
                    ids.add(service.mTerminalSessions.keyAt(i));
                }
            }
        }
        return ids;
    }

    public List<Integer> getPFSessionsIds() {
        List<Integer> ids = new ArrayList<>();
        SessionStorageService service = mSessionStorageService;
        if (service != null) {
            synchronized (service) {
                for (int i = 0; i < service.mPortForwardingSessions.size(); i++) {
                    ids.add(service.mPortForwardingSessions.keyAt(i));
                }
            }
        }
        return ids;
    }

    public PortForwardingSession getPFSessionById(long id) {
        SessionStorageService service = mSessionStorageService;
        if (service == null) {
            return null;
        }
        synchronized (service) {
            return service.mPortForwardingSessions.get((int) id);
        }
    }

    /** Disconnects the port-forwarding session of the rule and forgets it. */
    public void disconnectPFSession(long id) {
        SessionStorageService service = mSessionStorageService;
        if (service == null) {
            return;
        }
        PortForwardingSession session;
        synchronized (service) {
            session = service.mPortForwardingSessions.get((int) id);
            service.mPortForwardingSessions.remove((int) id);
        }
        if (session != null && !session.isDisconnectStarted()) {
            session.disconnect();
        }
    }

    /** Disconnects every port-forwarding session and host chain. */
    public void disconnectAllSessions() {
        for (Integer id : getPFSessionsIds()) {
            disconnectPFSession(id);
        }
        SessionStorageService service = mSessionStorageService;
        if (service == null) {
            return;
        }
        List<Integer> chains = new ArrayList<>();
        synchronized (service) {
            for (int i = 0; i < service.mHostChainSessions.size(); i++) {
                chains.add(service.mHostChainSessions.keyAt(i));
            }
        }
        for (Integer id : chains) {
            closeHostChainSession(id);
        }
    }

    /** The SFTP session opened under this id; null when there is none. */
    public synchronized FileSystemSession getLibTermiusSftpSession(int id) {
        return sftpSessions.get(id);
    }

    /**
     * Opens an SFTP session to the connection's SSH address with its password identity, under the
     * id, on a thread of its own; the listener hears how it ends.
     */
    public void connectSftpSession(Connection connection, int id, SessionConnectListener listener) {
        SshProperties properties = connection.getSafeSshProperties();
        Identity identity = properties.getIdentity();
        Integer port = properties.getPort();
        SshTarget target = new SshTarget(connection.getHost(), port == null ? 22 : port,
                identity == null ? null : identity.getUsername(), identity == null ? null : identity.getPassword(),
                null, null, 0, false);
        FileSystemSession session = new FileSystemSession(new SftpSessionTransport(target));
        session.setOnSessionStateChangedListener(new OnSessionStateChangedListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onMetadataUpdate() {
            }

            @Override
            public void onDisconnect() {
                synchronized (SessionManager.this) {
                    sftpSessions.remove(id);
                }
                listener.onSessionDisconnected(session);
            }

            @Override
            public void onFailed(int errorCode, int reason, String errorMessage) {
                listener.onSessionConnectFailed(-errorCode);
            }
        });
        new Thread(() -> {
            session.connect();
            if (session.isConnected()) {
                synchronized (SessionManager.this) {
                    sftpSessions.put(id, session);
                }
                listener.onSessionConnected(session);
            }
        }, "sftp-connect").start();
    }
}
