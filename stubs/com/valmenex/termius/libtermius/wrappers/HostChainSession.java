// Stand-in for the terminal library's host chain record: the port-forwarding hops of one chain,
// sharing one connection log.
package com.valmenex.termius.libtermius.wrappers;

import java.util.List;

public final class HostChainSession {
    private final List<PortForwardingSession> portForwardingSessions;
    private final int id;
    private final ConnectionLogger connectionLogger;

    public HostChainSession(List<PortForwardingSession> portForwardingSessions, int id, ConnectionLogger connectionLogger) {
        this.portForwardingSessions = portForwardingSessions;
        this.id = id;
        this.connectionLogger = connectionLogger;
    }

    public List<PortForwardingSession> getPortForwardingSessions() {
        return portForwardingSessions;
    }

    public int getId() {
        return id;
    }

    public ConnectionLogger getConnectionLogger() {
        return connectionLogger;
    }
}
