package remoteconnections;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;

import localconnections.LocalActiveConnectionFragment;

/**
 * A running remote (SSH or Telnet) session chosen on the Terminals screen: it opens the session's
 * terminal screen as a local one does.
 */
public class RemoteActiveConnectionFragment extends LocalActiveConnectionFragment {

    public static Fragment newInstance(Connection connection) {
        return withSession(new RemoteActiveConnectionFragment(), connection);
    }
}
