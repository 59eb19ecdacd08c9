// Stand-in for the terminal library's terminal connection manager: queues terminal connections
// (NewConnectionFlowQueue starts them one after another) and starts a terminal session for one.
// Until the app's TerminalSessionHelper is in the build, a session is started here directly: an SSH
// shell (SshShellTransport on Apache MINA sshd) with the connection's address, port and password
// identity, built by the app's TerminalSessionCreator and kept in session storage; other connection
// kinds and snippet-only runs are not started by this stand-in.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.ssh.SshShellTransport;
import com.valmenex.terminal.transport.ssh.SshTarget;

import app.connection.ConnectionType;
import app.di.ServiceContainer;
import app.sync2.HostRepository;
import app.history.ConnectionState;
import app.terminal.SessionStartCallback;
import app.terminal.TerminalSessionCreator;
import app.terminalsession.TerminalSession;
import sessionstate.OnSessionStateChangedListener;

import java.util.HashSet;
import java.util.Set;

public final class TerminalConnectionManager {
    private static final int DEFAULT_SSH_PORT = 22;
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;

    private TerminalConnectionManager() {
    }

    /**
     * Fills the SSH settings a host leaves unset (port, identity, charset, colour scheme, proxy,
     * startup snippet, environment variables) from its group, then from the group's parents; the
     * nearest group wins. A host without SSH settings takes its group's.
     */
    public static void mergeGroupConfig(BaseConnection connection) {
        if (!(connection instanceof Host) || connection.getLocalProperties() != null) {
            return;
        }
        HostRepository repository = ServiceContainer.getInstance().getSyncRepository();
        GroupDBModel group = ((Host) connection).getGroup();
        Set<Long> visited = new HashSet<>();
        while (group != null && visited.add(group.getIdInDatabase())) {
            SshProperties groupProperties = repository.getGroupSshProperties(group.getIdInDatabase());
            if (groupProperties != null) {
                SshProperties own = connection.getSshProperties();
                if (own == null) {
                    if (connection.getTelnetProperties() == null) {
                        SshProperties inherited = (SshProperties) groupProperties.copy();
                        inherited.setIdInDatabase(null);
                        connection.setSshProperties(inherited);
                    }
                } else {
                    if (own.getPort() == null) {
                        own.setPort(groupProperties.getPort());
                    }
                    if (own.getIdentity() == null) {
                        own.setIdentity(groupProperties.getIdentity());
                    }
                    if (own.getCharset() == null) {
                        own.setCharset(groupProperties.getCharset());
                    }
                    if (own.getColorScheme() == null) {
                        own.setColorScheme(groupProperties.getColorScheme());
                    }
                    if (own.getProxy() == null) {
                        own.setProxy(groupProperties.getProxy());
                    }
                    if (own.getStartupSnippet() == null) {
                        own.setStartupSnippet(groupProperties.getStartupSnippet());
                    }
                    if (own.getEnvironmentVariables() == null) {
                        own.setEnvironmentVariables(groupProperties.getEnvironmentVariables());
                    }
                }
            }
            Long parentId = group.getParentGroupId();
            group = parentId == null ? null : ServiceContainer.getInstance().getGroupDBAdapter().getItemByLocalId(parentId);
        }
    }

    public static void enqueueStartTerminalSession(Connection connection) {
        enqueueStartTerminalSession(connection, null);
    }

    /** The session starts once every terminal connection queued before it has finished connecting. */
    public static void enqueueStartTerminalSession(Connection connection, SessionStartCallback callback) {
        NewConnectionFlowQueue.INSTANCE.startTerminalSession(connection, false, callback);
    }

    /**
     * Starts a terminal session for the connection under a new session id and tells the callback
     * that id; the queue moves on when the session has connected or failed.
     */
    public static void startTerminalSession(Connection connection, SessionStartCallback callback, boolean onlySnippet) {
        SessionManager manager = SessionManager.getInstance();
        SessionStorageService storage = manager.mSessionStorageService;
        ConnectionType type = connection.getType();
        if (storage == null || onlySnippet || (type != ConnectionType.ssh && type != ConnectionType.both_ssh_telnet)) {
            NewConnectionFlowQueue.INSTANCE.onFinishTerminalSessionConnecting();
            return;
        }
        Long hostId = connection.getHostId();
        int sessionId = manager.allocateNextTerminalSessionId(hostId == null ? null : hostId.intValue(), connection);
        SshProperties properties = connection.getSafeSshProperties();
        Identity identity = properties.getIdentity();
        Integer port = properties.getPort();
        SshTarget target = new SshTarget(connection.getHost(), port == null ? DEFAULT_SSH_PORT : port,
                identity == null ? null : identity.getUsername(), identity == null ? null : identity.getPassword(),
                null, null, 0, false);
        TerminalSessionCreator creator = new TerminalSessionCreator(sessionId, storage, COLUMNS, ROWS, 0, 0, null,
                () -> (TransportBase) new SshShellTransport(target, null, null, null, true));
        TerminalSession session = creator.create();
        ActiveConnection activeConnection = new ActiveConnection(connection);
        activeConnection.setId(sessionId);
        activeConnection.setConnectionStatus(ConnectionState.connecting);
        storage.updateActiveConnection(sessionId, activeConnection);
        session.setOnSessionStateChangedListener(new OnSessionStateChangedListener() {
            private boolean finished;

            private synchronized void finishConnecting() {
                if (!finished) {
                    finished = true;
                    NewConnectionFlowQueue.INSTANCE.onFinishTerminalSessionConnecting();
                }
            }

            @Override
            public void onConnect() {
                activeConnection.setConnectionStatus(ConnectionState.success);
                finishConnecting();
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
                finishConnecting();
            }

            @Override
            public void onFailed(int errorCode, int reason, String errorMessage) {
                activeConnection.setConnectionStatus(ConnectionState.failed);
                activeConnection.setErrorMessage(errorMessage);
                finishConnecting();
            }
        });
        if (callback != null) {
            callback.onSessionStarted(sessionId);
        }
        session.connect();
    }
}
