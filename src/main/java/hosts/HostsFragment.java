package hosts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;

import androidx.fragment.app.Fragment;

import app.connection.ConnectionType;
import app.screens.ListLoadingHost;
import connectionproperties.QuickConnectionProperties;

/**
 * The Hosts screen of the main screen. It opens connections through the host list presenter the
 * main screen gives it; group actions go to the group listener.
 */
public class HostsFragment extends Fragment implements ListLoadingHost {

    private HostListPresenter hostsPresenter;
    private HostsGroupListener groupListener;

    public HostsFragment() {
        super(R.layout.simple_screen);
    }

    public void setHostsPresenter(HostListPresenter hostsPresenter) {
        this.hostsPresenter = hostsPresenter;
    }

    public void setGroupListener(HostsGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts_title;
    }

    /** The screen holds no nested state, so Back always goes on to the activity. */
    public boolean handleBackPressed() {
        return true;
    }

    /** The list shows no search field; nothing to reset. */
    public void resetSearch() {
    }

    /** Reloads the host list; the screen lists nothing yet, so there is nothing to reload. */
    public void reloadHosts(Long sshConfigId) {
    }

    /**
     * Connects to the address of a connection link: an unsaved host with the link's user,
     * password and port (the protocol's default for a port below 1).
     */
    public void openQuickConnection(QuickConnectionProperties properties) {
        ConnectionType type = ConnectionType.getConnectionType(properties.getProtocol());
        if (type != ConnectionType.telnet) {
            type = ConnectionType.ssh;
        }

        Host host = new Host(properties.getHost());
        host.setAlias(properties.getHost());
        ConnectionRemoteProperties remoteProperties = type == ConnectionType.telnet
                ? host.getSafeTelnetProperties()
                : host.getSafeSshProperties();
        if (properties.getPort() > 0) {
            remoteProperties.setPort(properties.getPort());
        }
        remoteProperties.setIdentity(new Identity(properties.getUsername(), properties.getPassword(), null, false));
        host.setConfig(type, remoteProperties);

        if (hostsPresenter != null) {
            hostsPresenter.onHostConnect(0, host);
        }
    }
}
