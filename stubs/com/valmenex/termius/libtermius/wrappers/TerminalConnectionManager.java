// Stand-in for the terminal library's terminal connection manager: queues terminal connections
// (NewConnectionFlowQueue starts them one after another) and starts a terminal session for one.
// Until the app's TerminalSessionHelper is in the build, a session is started here directly: an SSH
// shell (SshShellTransport on Apache MINA sshd) with the connection's address, port and password
// identity, built by the app's TerminalSessionCreator and kept in session storage; other connection
// kinds and snippet-only runs are not started by this stand-in.
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;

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
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

import java.util.HashSet;
import java.util.Set;

import app.di.ServiceContainer;
import app.sync2.HostRepository;

import app.connection.ConnectionType;
import app.history.ConnectionState;
import app.terminal.SessionStartCallback;
import app.terminal.TerminalSessionCreator;
import app.terminalsession.TerminalSession;
import sessionstate.OnSessionStateChangedListener;

public final class TerminalConnectionManager {
    private static final int DEFAULT_SSH_PORT = 22;
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;

    private TerminalConnectionManager() {
    }

    /** Opens the terminal screen of the live terminal session with this id. */
    public static void openActiveTerminalSession(Context context, int sessionId) {
        Intent intent = new Intent(context, TerminalActivity.class);
        intent.putExtra(TerminalActivity.EXTRA_SESSION_ID, sessionId);
        context.startActivity(intent);
    }

    /**
     * Fills what a host leaves unset in its SSH settings (port, identity, charset, colour scheme,
     * startup snippet, proxy, Mosh command, environment) from its group's SSH config, then from
     * each parent group's in turn; a host with neither SSH nor Telnet settings takes them whole.
     */
    public static void mergeGroupConfig(BaseConnection connection) {
        if (!(connection instanceof Host)) {
            return;
        }
        ServiceContainer container = ServiceContainer.getInstance();
        HostRepository repository = container.getSyncRepository();
        Set<Long> visited = new HashSet<>();
        GroupDBModel group = ((Host) connection).getGroup();
        while (group != null && visited.add(group.getIdInDatabase())) {
            if (group.getSshConfigId() != null) {
                SshProperties groupProperties = repository.toSshProperties(group.getSshConfigId());
                if (groupProperties != null) {
                    mergeSshProperties(connection, groupProperties);
                }
            }
            Long parentId = group.getParentGroupId();
            group = parentId == null ? null : container.getGroupDBAdapter().getItemByLocalId(parentId);
        }
    }

    private static void mergeSshProperties(BaseConnection connection, SshProperties from) {
        SshProperties to = connection.getSshProperties();
        if (to == null) {
            if (connection.getTelnetProperties() != null) {
                return;
            }
            to = new SshProperties();
            connection.setSshProperties(to);
        }
        if (to.getPort() == null) {
            to.setPort(from.getPort());
        }
        if (to.getIdentity() == null) {
            to.setIdentity(from.getIdentity());
        }
        if (to.getCharset() == null) {
            to.setCharset(from.getCharset());
        }
        if (to.getColorScheme() == null) {
            to.setColorScheme(from.getColorScheme());
        }
        if (to.getStartupSnippet() == null) {
            to.setStartupSnippet(from.getStartupSnippet());
        }
        if (to.getProxy() == null) {
            to.setProxy(from.getProxy());
        }
        if (to.getMoshServerCommand() == null) {
            to.setMoshServerCommand(from.getMoshServerCommand());
        }
        if (to.getEnvironmentVariables() == null) {
            to.setEnvironmentVariables(from.getEnvironmentVariables());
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
