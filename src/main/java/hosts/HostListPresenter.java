package hosts;

import android.app.Activity;

import com.server.auditor.ssh.client.models.Host;

import app.database.sync.SyncEngine;
import app.sync2.HostRepository;
import listeners.ConnectionListener;

/**
 * The host lists' presenter, shared by the Hosts and SFTP screens of the main screen: it carries
 * the listeners that reload the lists and open connections, and the screen it belongs to says
 * how a host is connected and how team presence opens.
 */
public abstract class HostListPresenter {

    /** A host list changed; the id names the changed host's settings, null for "reload all". */
    public interface HostsChangedListener {
        void onChanged(Long sshConfigId);
    }

    /** The SFTP host list changed; the id as for HostsChangedListener. */
    public interface SftpHostsChangedListener {
        void onChanged(Long sshConfigId);
    }

    private final Activity activity;
    private final HostsChangedListener hostsChangedListener;
    private final SftpHostsChangedListener sftpHostsChangedListener;
    private final SyncEngine syncEngine;
    private final ConnectionListener connectionListener;
    private final HostRepository syncRepository;

    public HostListPresenter(Activity activity,
                             HostsChangedListener hostsChangedListener,
                             SftpHostsChangedListener sftpHostsChangedListener,
                             SyncEngine syncEngine,
                             ConnectionListener connectionListener,
                             HostRepository syncRepository) {
        this.activity = activity;
        this.hostsChangedListener = hostsChangedListener;
        this.sftpHostsChangedListener = sftpHostsChangedListener;
        this.syncEngine = syncEngine;
        this.connectionListener = connectionListener;
        this.syncRepository = syncRepository;
    }

    /** Hosts were changed or removed: the host lists reload. */
    public void onHostsChanged(Long sshConfigId) {
        hostsChangedListener.onChanged(sshConfigId);
        sftpHostsChangedListener.onChanged(sshConfigId);
    }

    /** Opens a connection to the host; sshConfigId names its settings (0 for an unsaved host). */
    public abstract void onHostConnect(long sshConfigId, Host host);

    public abstract void onTeamPresenceRequested();
}
