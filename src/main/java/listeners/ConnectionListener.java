package listeners;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Receives the choice of a connection from a list: an open one, one to open, or a history entry.
 */
public interface ConnectionListener {
    void onActiveConnectionSelected(Connection connection);

    void onConnectionSelected(Connection connection);

    void onUsedHostSelected(UsedHost connection);
}
