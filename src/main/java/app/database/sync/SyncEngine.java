package app.database.sync;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Ties the host lists to the sync: the lists hand it to the screens that change hosts.
 */
public class SyncEngine {

    private final SyncServiceHelper syncServiceHelper;

    public SyncEngine(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    /** The host's alias, or its address when it has no alias. */
    public static String getHostTitle(Host host) {
        return host.getHeaderText();
    }
}
