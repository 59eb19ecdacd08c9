package gk;

import com.valmenex.termius.libtermius.wrappers.PortForwardingSession;

/** Where created sessions are kept by id. */
public interface SessionStorage {
    void savePFSession(long sessionId, PortForwardingSession session);
}
