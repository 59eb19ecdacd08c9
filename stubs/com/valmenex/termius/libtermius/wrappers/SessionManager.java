// Stand-in for the terminal library's session manager: the one entry point to the live sessions
// and their storage (SessionStorageService), bound by the main screen.
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;

import app.terminalsession.TerminalSession;

import java.util.ArrayList;
import java.util.List;

public final class SessionManager {

    /** Posted when the session storage becomes available. */
    public static final class OnSessionStorageServiceConnectedEvent {
    }

    private static final SessionManager INSTANCE = new SessionManager();

    public volatile SessionStorageService mSessionStorageService;

    private final HostChainSessionHelper hostChainSessionHelper = new HostChainSessionHelper();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** Makes the session storage available; true once it is. */
    public synchronized boolean bindService(Context context) {
        if (mSessionStorageService == null) {
            mSessionStorageService = new SessionStorageService(context.getApplicationContext());
        }
        return true;
    }

    /** The storage and its sessions outlive the screen that bound it. */
    public void unbindService(Context context) {
    }

    public boolean isSessionStorageServiceNull() {
        return mSessionStorageService == null;
    }

    public void closeHostChainSession(int sessionId) {
        hostChainSessionHelper.closeHostChainSession(sessionId);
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
}
