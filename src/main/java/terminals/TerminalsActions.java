package terminals;

import android.app.Activity;

import com.server.auditor.ssh.client.models.connections.Connection;

import listeners.ConnectionListener;

/**
 * What the Terminals screen does with a chosen session, on behalf of the main screen: its
 * connection listener opens the session's screen.
 */
public class TerminalsActions {

    private final Activity activity;
    private final ConnectionListener connectionListener;

    public TerminalsActions(Activity activity, ConnectionListener connectionListener) {
        this.activity = activity;
        this.connectionListener = connectionListener;
    }

    public void onSessionSelected(Connection connection) {
        connectionListener.onActiveConnectionSelected(connection);
    }
}
