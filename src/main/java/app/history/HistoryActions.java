/*
 * Carries out the actions chosen on history entries. Deleting walks the given ids through
 * LastConnectionRepository, then posts a HistoryUpdatedEvent and starts a full sync. Opening a
 * used host or adding a connection to hosts hands it to the ConnectionListener passed in.
 * Connecting enqueues a terminal session with TerminalConnectionManager.
 */
package app.history;

import android.content.Context;

import app.cache.LastConnectionRepository;
import app.db.lastconnection.LastConnectionDbModel;
import app.di.ServiceContainer;
import app.hostmenu.SharedStateHolder;
import app.identity.IdentityActions;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import listeners.ConnectionListener;

public class HistoryActions implements IdentityActions {

    private final HistoryListener listener;
    private final Context context;
    private final ConnectionListener sessionStore;

    public HistoryActions(Context context, ConnectionListener sessionStore, HistoryListener listener) {
        this.context = context;
        this.sessionStore = sessionStore;
        this.listener = listener;
    }

    /**
     * Looks up the entry by id and removes it; unknown ids are skipped.
     */
    private void deleteHistoryEntry(long id) {
        LastConnectionRepository repository =
                LastConnectionRepository.Companion.getInstance();
        LastConnectionDbModel entry = repository.getByIdBlocking(id);
        if (entry == null) return;
        repository.removeConnectionBlocking(entry);
    }

    private void loadSshKey(Connection connection) {
        SshProperties sshProps = connection.getSshProperties();

        LocalProperties localProps = connection.getLocalProperties();
        // Connections with a local path set return here, so only the others reach the SSH key
        // lookup.
        if (localProps != null && localProps.getLocalPath() != null) {
            return;
        }
        if (sshProps != null) {
            sshProps.getSshKey();
        }
    }

    @Override
    public void deleteIdentities(long[] ids, boolean force) {
        // Ids are removed one by one with blocking repository calls before the update event and
        // sync, so listeners hear about the change only after every deletion has run.
        for (long id : ids) {
            deleteHistoryEntry(id);
        }
        SharedStateHolder.getInstance().post(new HistoryUpdatedEvent());
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    public void addToHost(Connection connection) {
        sessionStore.onConnectionSelected(connection);
    }

    public void startTerminalSession(Connection connection) {
        TerminalConnectionManager.enqueueStartTerminalSession(connection);
    }

    @Override
    public void deleteIdentity(long id) {
    }

    public void openConnection(Connection connection, long id) {
        // The cast requires the connection to be a UsedHost, and any other Connection throws
        // ClassCastException; HistoryFragment passes the host of a history row.
        UsedHost host = (UsedHost) connection;
        sessionStore.onUsedHostSelected(host);
        loadSshKey(connection);
    }

    public interface HistoryListener {
    }
}
