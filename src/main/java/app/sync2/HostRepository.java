package app.sync2;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Builds the hosts the lists and the terminal use from the host rows and their groups.
 */
public class HostRepository {

    private final HostsDBAdapter hostsDBAdapter;
    private final GroupDBAdapter groupDBAdapter;

    public HostRepository(HostsDBAdapter hostsDBAdapter, GroupDBAdapter groupDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
    }

    /** The host with this local id, or null when there is none or it is marked deleted. */
    public Host getHostById(long localId) {
        HostDBModel model = hostsDBAdapter.getItemByLocalId(localId);
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        return toHost(model);
    }

    public Host getHostByLocalId(long localId) {
        return getHostById(localId);
    }

    public Connection getConnectionById(long localId) {
        return getHostById(localId);
    }

    private Host toHost(HostDBModel model) {
        Host host = new Host(model.getAddress());
        host.setId(model.getIdInDatabase());
        host.setHostId(model.getIdInDatabase());
        host.setAlias(model.getTitle());
        host.setOsModelType(model.getOsModelType());
        host.setInteractionDate(model.getInteractionDate());
        host.setUpdatedAt(model.getUpdatedAtTime());
        host.setEncryptedWith(model.getEncryptedWith());
        host.setShared(model.isShared());
        if (model.getIdOnServer() != SyncableModel.NO_ID_ON_SERVER) {
            host.setHostRemoteId(model.getIdOnServer());
        }
        if (model.getGroupId() != null) {
            GroupDBModel group = groupDBAdapter.getItemByLocalId(model.getGroupId());
            host.setGroup(group);
        }
        return host;
    }
}
