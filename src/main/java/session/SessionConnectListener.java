package session;

import com.valmenex.terminal.sessions.common.base.BaseSession;

/**
 * Told how a session started in the session manager fares: connected, disconnected, or failed
 * with an error code.
 */
public interface SessionConnectListener {
    void onSessionConnected(BaseSession session);

    void onSessionDisconnected(BaseSession session);

    void onSessionConnectFailed(int errorCode);
}
