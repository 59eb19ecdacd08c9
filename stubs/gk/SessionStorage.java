// Stand-in for the terminal library's session storage (obfuscated package gk): where created
// sessions are kept by id.
package gk;

import com.valmenex.termius.libtermius.wrappers.PortForwardingSession;

public interface SessionStorage {
    void savePFSession(long sessionId, PortForwardingSession session);
}
