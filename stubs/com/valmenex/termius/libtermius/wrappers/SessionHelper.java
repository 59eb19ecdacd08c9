// Stand-in for the terminal library's session helper base: the checks a connection must pass
// before a session is opened for it, and the copy of a connection with another identity.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import app.connection.ConnectionType;
import app.hostmenu.SharedStateHolder;
import sessionevents.SessionsListChangedEvent;

public abstract class SessionHelper<T> {

    /** False, reporting the failure through the options, when the connection has no address. */
    protected boolean validateAddress(Connection connection, SshOptions sshOptions) {
        String host = connection.getHost();
        if (host == null || host.trim().isEmpty()) {
            sshOptions.onFailed("The host address is empty");
            return false;
        }
        return true;
    }

    /** False, reporting the failure through the options, when the SSH settings can't log in. */
    protected boolean validateLibTermiusConnection(Connection connection, SshOptions sshOptions) {
        SshProperties properties = connection.getSafeSshProperties();
        Integer port = properties.getPort();
        if (port != null && (port < 1 || port > 65535)) {
            sshOptions.onFailed("The port " + port + " is out of range");
            return false;
        }
        Identity identity = properties.getIdentity();
        if (identity == null || identity.getUsername() == null || identity.getUsername().trim().isEmpty()) {
            sshOptions.onFailed("The username is empty");
            return false;
        }
        return true;
    }

    /** A copy of the connection that logs in with the given identity. */
    protected Connection getClonedConnection(Identity identity, Connection connection) {
        Connection cloned = connection.cloneConnection();
        SshProperties properties = cloned.getSafeSshProperties();
        properties.setIdentity(identity);
        cloned.setSshProperties(properties);
        return cloned;
    }

    /**
     * A session that runs through a host chain logs into the chain's log, so the connection flow
     * shows the whole way in one log.
     */
    protected void maybeSetHostChainLogger(Connection connection, BaseSession session) {
        SshProperties properties = connection.getSshProperties();
        Integer chainId = properties == null ? null : properties.getHostChainSessionId();
        SessionStorageService storage = SessionManager.getInstance().mSessionStorageService;
        if (chainId == null || storage == null) {
            return;
        }
        HostChainSession chain;
        synchronized (storage) {
            chain = storage.mHostChainSessions.get(chainId);
        }
        if (chain != null) {
            session.setConnectionLogger(chain.getConnectionLogger());
        }
    }

    /**
     * The log of the command run for the terminal session (mosh-server's start); empty when there
     * is none.
     *
     * @deprecated the command's own failure message says more; kept for the Mosh start.
     */
    @Deprecated
    protected String getMoshCommandErrorLog(int sessionId) {
        SessionStorageService storage = SessionManager.getInstance().mSessionStorageService;
        if (storage == null) {
            return "";
        }
        ExecSession session;
        synchronized (storage) {
            session = storage.execSessions.get(sessionId);
        }
        return session == null ? "" : LoggingUtils.Formatting.formatEntries(session.getConnectionLogger().getLogs());
    }

    /** Tells the app's screens that the list of live sessions changed. */
    protected void notifyConnectionsChanged() {
        SharedStateHolder.getInstance().post(new SessionsListChangedEvent());
    }

    /**
     * Makes the connection use the kind of connection picked for it: SSH (or Mosh over SSH, with
     * its server command) or Telnet, on the given port.
     */
    protected void updateConnectionByType(ActiveConnection connection, ConnectionType type, int port,
                                          boolean useSsl, String moshServerCommand) {
        if (type == ConnectionType.telnet) {
            connection.getSafeTelnetProperties().setPort(port);
            connection.setSshProperties(null);
        } else {
            SshProperties properties = connection.getSafeSshProperties();
            properties.setPort(port);
            properties.setUseMosh(moshServerCommand != null);
            if (moshServerCommand != null) {
                properties.setMoshServerCommand(moshServerCommand);
            }
            connection.setTelnetProperties(null);
        }
    }
}
