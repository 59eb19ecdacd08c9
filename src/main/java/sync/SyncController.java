package sync;

import android.app.Activity;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.List;

import app.di.ServiceContainer;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

import hosts.HostListPresenter;

/**
 * Carries out what the Hosts screen did to hosts of a group: the lists reload, and a signed-in
 * user's change goes to the sync server.
 */
public class SyncController {

    private final Activity activity;
    private final HostListPresenter.HostsChangedListener hostsListener;
    private final SyncServiceHelper syncServiceHelper;

    public SyncController(Activity activity, HostListPresenter.HostsChangedListener hostsListener,
                          SyncServiceHelper syncServiceHelper) {
        this.activity = activity;
        this.hostsListener = hostsListener;
        this.syncServiceHelper = syncServiceHelper;
    }

    public void processHosts(List<Host> hosts, Long groupId, boolean isSftp) {
        if (activity.isFinishing() || hosts.isEmpty()) {
            return;
        }
        // The hosts move into the group (out of any group for null) and are saved for the next sync.
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostDBAdapter();
        for (Host host : hosts) {
            HostDBModel model = hostsDBAdapter.getItemByLocalId(host.getId());
            if (model != null) {
                model.setGroupId(groupId);
                ServiceContainer.getInstance().getHostsApiAdapter().putItem(model);
            }
        }
        hostsListener.onChanged(null);
        if (TermiusStorage.getInstance().isLoggedIn()) {
            syncServiceHelper.startFullSync();
        }
    }
}
