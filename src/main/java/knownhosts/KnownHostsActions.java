/*
 * Passes connect and open requests straight to the Callbacks listener. Deletes known hosts by
 * looking up each local id in the local database adapter and handing the model it finds to the API
 * adapter's deleteItem. After the loop, the listener gets onHostsDeleted and a full sync starts.
 * Both adapters come from the service container once, in the constructor.
 */
package knownhosts;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;

import app.di.ServiceContainer;

public class KnownHostsActions {
    private KnownHostsApiAdapter knownHostsApi;
    private KnownHostsDBAdapter knownHostsDb;
    private final Callbacks listener;

    public interface Callbacks {
        void onConnectionOpened(Connection connection);

        void onHostOpened(KnownHost host);

        void onHostsDeleted();
    }

    public KnownHostsActions(Callbacks eventListener) {
        listener = eventListener;
        knownHostsDb =
            ServiceContainer.getInstance().getKnownHostsDbAdapter();
        knownHostsApi =
            ServiceContainer.getInstance().getKnownHostsApiAdapter();
    }

    public void connect(Connection connection) {
        listener.onConnectionOpened(connection);
    }

    public void openHost(KnownHost host) {
        listener.onHostOpened(host);
    }

    /**
     * Ids are looked up and deleted one at a time, in array order. An empty array deletes nothing,
     * but it still notifies the listener and starts a full sync.
     */
    public void deleteHosts(long[] hostIds) {
        long[] entries = hostIds;
        int length = hostIds.length;

        for (int index = 0; index < length; index++) {
            long id = entries[index];
            KnownHostsDBModel model =
                knownHostsDb.getItemByLocalId(id);
            knownHostsApi.deleteItem(model);
        }

        listener.onHostsDeleted();
        ServiceContainer.getInstance()
            .getSyncServiceHelper()
            .startFullSync();
    }
}
