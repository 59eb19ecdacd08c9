package localconnections;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;

import remoteconnections.RemoteTerminalFragment;

/** The host editor for a local connection; it edits the host as the remote one does. */
public class LocalTerminalFragment extends RemoteTerminalFragment {

    public static Fragment newInstance(Connection connection) {
        return withConnection(new LocalTerminalFragment(), connection);
    }
}
