// Stand-in for the terminal library's exec session helper: runs a command (mosh-server's start)
// on a connection's SSH server in an ExecSession kept in session storage under the terminal
// session's id until it ends.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import listeners.SessionCreatedListener;
import parameters.ConnectionParameters;
import sessionstate.OnSessionStateChangedListener;

public final class ExecSessionHelper {

    ExecSessionHelper() {
    }

    public void createExecSession(Connection connection, StartMoshExecCommand command, int sessionId,
                                  SessionCreatedListener listener, ConnectionParameters parameters) {
        SessionStorageService storage = SessionManager.getInstance().mSessionStorageService;
        if (storage == null) {
            listener.onSessionConnectFailed(0);
            return;
        }
        SshOptions options = new SshOptions(connection, null, sessionId, false);
        options.setKeepAliveInterval(parameters.getKeepAliveInterval());
        options.setKeepAliveWantReply(parameters.getKeepAliveWantReply());
        ExecSession session = new ExecSession(options.toSshTarget(), command);
        session.setOnSessionStateChangedListener(new OnSessionStateChangedListener() {
            @Override
            public void onConnect() {
                listener.onSessionConnected(session);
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
                forget(storage, sessionId, session);
                listener.onSessionDisconnected(session);
            }

            @Override
            public void onFailed(int errorCode, int reason, String errorMessage) {
                forget(storage, sessionId, session);
                listener.onSessionConnectFailed(reason);
            }
        });
        synchronized (storage) {
            storage.execSessions.put(sessionId, session);
        }
        session.connect();
    }

    private static void forget(SessionStorageService storage, int sessionId, ExecSession session) {
        synchronized (storage) {
            if (storage.execSessions.get(sessionId) == session) {
                storage.execSessions.remove(sessionId);
            }
        }
    }
}
