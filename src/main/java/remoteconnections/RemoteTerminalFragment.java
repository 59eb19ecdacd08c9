package remoteconnections;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import app.di.ServiceContainer;
import base.BaseEditorFragment;
import databinding.HostEditorBinding;
import hosts.HostsFragment;

/**
 * The host editor, opened for a saved host (edit) and for a connection to be added as a host
 * (history, known hosts): its label, address and group. Save stores the host; a new host takes
 * the connection's SSH settings with it, a saved one keeps its own.
 */
public class RemoteTerminalFragment extends BaseEditorFragment {

    private static final String ARG_CONNECTION = "connection";

    private HostEditorBinding binding;
    private Connection connection;
    private HostDBModel savedHost;
    private Long groupId;

    public static Fragment newInstance(Connection connection) {
        return withConnection(new RemoteTerminalFragment(), connection);
    }

    protected static Fragment withConnection(RemoteTerminalFragment fragment, Connection connection) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONNECTION, (Parcelable) connection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = HostEditorBinding.inflate(inflater, container, false);
        connection = requireArguments().getParcelable(ARG_CONNECTION);
        // Only a connection that names a stored host edits that host; any other is added as a new one.
        Long hostId = connection.getHostId();
        if (hostId != null) {
            savedHost = ServiceContainer.getInstance().getHostDBAdapter().getItemByLocalId(hostId);
        }
        binding.alias.setText(connection.getAlias());
        binding.hostAddress.setText(connection.getHost());
        groupId = savedHost != null ? savedHost.getGroupId() : null;
        showGroup();
        binding.groupTitle.setOnClickListener(v -> HostsFragment.chooseGroup(requireContext(), group -> {
            groupId = group == null ? null : group.getIdInDatabase();
            showGroup();
        }));
        return binding.getRoot();
    }

    private void showGroup() {
        GroupDBModel group = groupId == null ? null
                : ServiceContainer.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        binding.groupTitle.setText(group == null ? getString(R.string.hosts_no_group) : group.getTitle());
    }

    @Override
    public int getTitleResId() {
        return R.string.host_editor_title;
    }

    @Override
    public boolean isContentEmpty() {
        return TextUtils.isEmpty(binding.hostAddress.getText());
    }

    @Override
    public void setupTextWatchers() {
    }

    @Override
    public void onSaveClick() {
        if (isContentEmpty()) {
            binding.hostAddress.setError(getString(R.string.host_editor_address_required));
            return;
        }
        String alias = binding.alias.getText().toString().trim();
        String address = binding.hostAddress.getText().toString().trim();
        ServiceContainer container = ServiceContainer.getInstance();
        if (savedHost != null) {
            savedHost.setTitle(alias);
            savedHost.setAddress(address);
            savedHost.setGroupId(groupId);
            container.getHostsApiAdapter().putItem(savedHost);
        } else {
            HostDBModel host = new HostDBModel(alias, address, groupId);
            host.setSshConfigId(saveSshConfig(connection.getSshProperties()));
            container.getHostsApiAdapter().postItem(host);
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        // The editor may have been shown without a back stack entry of its own; it leaves the
        // screen either way, then Back's entry is popped.
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.popBackStack();
    }

    /** Stores the connection's SSH settings with their identity; null when it has none. */
    private Long saveSshConfig(SshProperties properties) {
        if (properties == null) {
            return null;
        }
        ServiceContainer container = ServiceContainer.getInstance();
        SshRemoteConfigDBModel config = new SshRemoteConfigDBModel();
        config.setPort(properties.getPort());
        config.setCharset(properties.getCharset());
        config.setColorScheme(properties.getColorScheme());
        config.setUseMosh(properties.isUseMosh());
        config.setMoshServerCommand(properties.getMoshServerCommand());
        config.setUseAgentForwarding(properties.isUseAgentForwarding());
        config.setEnvironmentVariables(properties.getEnvironmentVariables());
        config.setStatus(SyncableModel.STATUS_TO_SYNC);
        long configId = container.getSshConfigDBAdapter().add(config);

        Identity identity = properties.getIdentity();
        if (identity != null) {
            long identityId = identity.getId();
            // A keychain identity is linked as it is; the connection's own credentials become a
            // hidden identity of this host.
            if (!identity.isVisible() || identityId <= 0) {
                identityId = container.getIdentityApiAdapter().postItem(new IdentityDBModel(
                        identity.getTitle(),
                        identity.getUsername(),
                        identity.getPassword(),
                        identity.getSshKey() == null ? null : identity.getSshKey().getIdInDatabase(),
                        false));
            }
            container.getSshConfigIdentityApiAdapter().postItem(new SshConfigIdentityDBModel(configId, identityId));
        }
        return configId;
    }
}
