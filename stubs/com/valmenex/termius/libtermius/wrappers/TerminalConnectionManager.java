// Stand-in for the terminal library's terminal connection manager: queues terminal connections
// (NewConnectionFlowQueue starts them one after another), starts each through the app's
// TerminalSessionHelper, opens the terminal screen of a live session and merges group settings.
package com.valmenex.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

import java.util.HashSet;
import java.util.Set;

import app.di.ServiceContainer;
import app.sync2.HostRepository;

import app.terminal.SessionStartCallback;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import listeners.SessionCreatedListener;
import parameters.ConnectionParameters;

public final class TerminalConnectionManager {
    private TerminalConnectionManager() {
    }

    /** Opens the terminal screen of the live terminal session with this id. */
    public static void openActiveTerminalSession(Context context, int sessionId) {
        Intent intent = new Intent(context, TerminalActivity.class);
        intent.putExtra(TerminalActivity.EXTRA_SESSION_ID, sessionId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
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
     * Starts a terminal session for the connection under a new session id, through the app's
     * TerminalSessionHelper, and tells the callback that id; the queue moves on when the session
     * has connected or failed. A connected session opens its terminal screen, unless it only runs
     * a snippet.
     */
    public static void startTerminalSession(Connection connection, SessionStartCallback callback, boolean onlySnippet) {
        SessionManager manager = SessionManager.getInstance();
        if (manager.mSessionStorageService == null) {
            NewConnectionFlowQueue.INSTANCE.onFinishTerminalSessionConnecting();
            return;
        }
        Long hostId = connection.getHostId();
        int sessionId = manager.allocateNextTerminalSessionId(hostId == null ? null : hostId.intValue(), connection);
        if (callback != null) {
            callback.onSessionStarted(sessionId);
        }
        // The host's colour scheme, else the one picked in Settings (none: the default scheme).
        ConnectionParameters parameters = new ConnectionParameters();
        parameters.setThemeName(connection.getColorScheme() != null ? connection.getColorScheme()
                : TermiusStorage.getInstance().getInsensitiveKeyValueRepository().getString("color_scheme_settings", null));
        manager.getTerminalSessionHelper().createTerminalSession(connection, parameters, sessionId,
                new SessionCreatedListener() {
                    // A cancel, a failure and a retry may all report: the queue moves on once.
                    private boolean finished;

                    private synchronized void finishConnecting() {
                        if (!finished) {
                            finished = true;
                            NewConnectionFlowQueue.INSTANCE.onFinishTerminalSessionConnecting();
                        }
                    }

                    @Override
                    public void onSessionConnected(BaseSession session) {
                        finishConnecting();
                        if (!onlySnippet) {
                            // A retried start connects under its own new id.
                            int connectedId = sessionId;
                            for (int id : manager.getTerminalSessionIds()) {
                                if (manager.getTerminalSession(id) == session) {
                                    connectedId = id;
                                }
                            }
                            int openedId = connectedId;
                            new Handler(Looper.getMainLooper()).post(() -> openActiveTerminalSession(
                                    TermiusApplication.getTermiusAppContext(), openedId));
                        }
                    }

                    @Override
                    public void onSessionConnectFailed(int reason) {
                        finishConnecting();
                    }

                    @Override
                    public void onSessionDisconnected(BaseSession session) {
                    }
                }, onlySnippet);
    }
}
