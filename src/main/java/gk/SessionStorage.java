package gk;

import com.valmenex.termius.libtermius.wrappers.PortForwardingSession;

import app.terminalsession.TerminalSession;

/** Where created sessions are kept by id. */
public interface SessionStorage {
    void savePFSession(long sessionId, PortForwardingSession session);

    /** saveSession: whether the session is kept for restoring later. */
    void saveTerminalSession(long sessionId, TerminalSession session, boolean saveSession);
}
