package remoteconnections;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.di.ServiceContainer;
import app.terminal.colorscheme.NsdSearchFragment;
import app.terminal.colorscheme.TagsManagerFragment;
import app.telnet.SshConfigEditorFragment;
import app.telnet.TelnetEditorView;
import base.BaseEditorFragment;
import databinding.HostEditorBinding;
import hosts.HostsFragment;
import listeners.OnChangeTagsListener;
import listeners.SuggestionListener;
import suggestions.NsdSuggestion;
import vaultflow.VaultFlowData;

import java.util.ArrayList;
import java.util.List;

/**
 * The host editor, opened for a saved host (edit) and for a connection to be added as a host
 * (history, known hosts): its label, address and group, and below them the SSH config editor
 * (port, credentials, ...) filled with the host's or the connection's SSH settings; the values the
 * group gives show as hints. It is the root the config editors live in. Save stores the host with
 * its SSH settings and starts a sync.
 */
public class RemoteTerminalFragment extends BaseEditorFragment implements OnChangeTagsListener, SuggestionListener {

    private static final String ARG_CONNECTION = "connection";

    private HostEditorBinding binding;
    private Connection connection;
    private HostDBModel savedHost;
    protected Long groupId;
    protected SshConfigEditorFragment sshConfigEditor;
    /** The SSH settings being edited; kept while the editor's view is rebuilt (after a picker). */
    protected SshProperties editedSshProperties;
    /** The Telnet config editor below the SSH one, and the Telnet settings it edits. */
    protected TelnetEditorView telnetEditor;
    protected TelnetProperties editedTelnetProperties;
    /** The editors' presenters while a picker has replaced the view; the rebuilt editors take them up. */
    protected Bundle sshEditorState;
    protected Bundle telnetEditorState;
    /** The tags picked for the host (the tags screen's picks); null until the saved host's are read. */
    private List<TagDBModel> pickedTags;
    /** A service picked in the local-network search, resolved; it fills address and port. */
    private NsdServiceInfo pickedService;
    /** The vault picked in the credentials sharing flow; null keeps the host's own. */
    private VaultFlowData vaultFlowData;
    protected final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The chain editor (EntityEditor) answers 2402 with the picked chain.
                if (result.getResultCode() == 2402 && result.getData() != null && sshConfigEditor != null) {
                    com.server.auditor.ssh.client.models.ChainingHost chain =
                            result.getData().getParcelableExtra("extraChainKey");
                    if (chain != null) sshConfigEditor.bindChainingHost(chain, null, "");
                }
                refreshEditors();
            });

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
        if (pickedTags == null) {
            groupId = savedHost != null ? savedHost.getGroupId() : null;
        }
        showGroup();
        if (pickedTags == null) {
            pickedTags = loadTags();
        }
        showTags();
        binding.tags.setOnClickListener(v -> {
            TagsManagerFragment fragment = new TagsManagerFragment();
            fragment.setTagsListener(this, pickedTags);
            getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        });
        binding.searchLocalNetwork.setOnClickListener(v -> {
            NsdSearchFragment fragment = new NsdSearchFragment();
            fragment.setListener(this);
            getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        });
        binding.groupTitle.setOnClickListener(v -> HostsFragment.chooseGroup(requireContext(), group -> {
            groupId = group == null ? null : group.getIdInDatabase();
            showGroup();
            refreshEditors();
        }));
        if (editedSshProperties == null) {
            editedSshProperties = loadSshProperties();
        }
        sshConfigEditor = new SshConfigEditorFragment(requireContext(), this, getParentFragmentManager(),
                activityLauncher, "host", currentGroup(), binding.sshConfigEditor);
        sshConfigEditor.setProperties(editedSshProperties);
        // A saved host is the one its chain editor stores the chain for.
        sshConfigEditor.setCurrentHost(savedHost != null
                ? ServiceContainer.getInstance().getSyncRepository().getHostById(savedHost.getIdInDatabase()) : null);
        sshConfigEditor.create(sshEditorState != null ? sshEditorState : savedInstanceState);
        com.server.auditor.ssh.client.models.ChainingHost chain = savedHost == null ? null : new chains.ChainsInteractor(
                ServiceContainer.getInstance().getSyncRepository(), ServiceContainer.getInstance().getGroupDBAdapter(),
                ServiceContainer.getInstance().getChainHostsDBAdapter(), new chains.ChainsInteractor.Callback() {
                    @Override
                    public void onChainFound(@NonNull com.server.auditor.ssh.client.models.ChainingHost chainingHost) {
                    }

                    @Override
                    public void onChainDidNotSet() {
                    }
                }).findChainingHost(savedHost.getIdInDatabase(), false);
        if (chain != null) {
            sshConfigEditor.bindChainingHost(chain, null, "");
        }
        sshConfigEditor.onEntityIdChanged(savedHost != null ? savedHost.getIdInDatabase() : null);
        if (editedTelnetProperties == null) {
            editedTelnetProperties = loadTelnetProperties();
        }
        telnetEditor = new TelnetEditorView(requireContext(), this, getParentFragmentManager(), currentGroup(),
                binding.telnetConfigEditor);
        telnetEditor.setProperties(editedTelnetProperties);
        telnetEditor.create(telnetEditorState != null ? telnetEditorState : savedInstanceState);
        return binding.getRoot();
    }

    /** The saved host's own SSH settings, else a copy of the connection's; empty when it has none. */
    private SshProperties loadSshProperties() {
        SshProperties properties = null;
        if (savedHost != null) {
            if (savedHost.getSshConfigId() != null) {
                properties = ServiceContainer.getInstance().getSyncRepository().toSshProperties(savedHost.getSshConfigId());
            }
        } else if (connection.getSshProperties() != null) {
            properties = (SshProperties) connection.getSshProperties().copy();
        }
        return properties != null ? properties : new SshProperties();
    }

    /** The saved host's own Telnet settings, else a copy of the connection's; empty when it has none. */
    private TelnetProperties loadTelnetProperties() {
        TelnetProperties properties = null;
        if (savedHost != null) {
            if (savedHost.getTelnetConfigId() != null) {
                properties = ServiceContainer.getInstance().getSyncRepository().toTelnetProperties(savedHost.getTelnetConfigId());
            }
        } else if (connection.getTelnetProperties() != null) {
            properties = (TelnetProperties) connection.getTelnetProperties().copy();
        }
        return properties != null ? properties : new TelnetProperties();
    }

    /** The tags the saved host's tag links name. */
    private List<TagDBModel> loadTags() {
        ServiceContainer container = ServiceContainer.getInstance();
        List<TagDBModel> tags = new ArrayList<>();
        for (TagHostDBModel link : container.getTagHostDBAdapter().getItemListWhichNotDeleted()) {
            TagDBModel tag = savedHost != null && link.getHostId() == savedHost.getIdInDatabase()
                    ? container.getTagDBAdapter().getItemByLocalId(link.getTagId()) : null;
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tags;
    }

    private void showTags() {
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : pickedTags) {
            titles.add(tag.getTitle());
        }
        binding.tags.setText(TextUtils.join(", ", titles));
    }

    @Override
    public void onTagSelectionChanged(@NonNull TagDBModel tag, boolean isSelected) {
        onTagRemoved(tag);
        if (isSelected) {
            pickedTags.add(tag);
        }
    }

    @Override
    public void onTagChanged(@NonNull TagDBModel tag) {
        for (int i = 0; i < pickedTags.size(); i++) {
            if (pickedTags.get(i).getIdInDatabase() == tag.getIdInDatabase()) {
                pickedTags.set(i, tag);
            }
        }
    }

    @Override
    public void onTagRemoved(@NonNull TagDBModel tag) {
        pickedTags.removeIf(picked -> picked.getIdInDatabase() == tag.getIdInDatabase());
    }

    /** Links the host to the picked tags and unlinks the others. */
    private void saveTags(long hostId) {
        ServiceContainer container = ServiceContainer.getInstance();
        List<Long> linked = new ArrayList<>();
        for (TagHostDBModel link : container.getTagHostDBAdapter().getItemListWhichNotDeleted()) {
            if (link.getHostId() != hostId) {
                continue;
            }
            if (pickedTags.stream().anyMatch(tag -> tag.getIdInDatabase() == link.getTagId())) {
                linked.add(link.getTagId());
            } else {
                container.getTagHostApiAdapter().deleteItem(link);
            }
        }
        for (TagDBModel tag : pickedTags) {
            if (!linked.contains(tag.getIdInDatabase())) {
                container.getTagHostApiAdapter().postItem(new TagHostDBModel(tag.getIdInDatabase(), hostId));
            }
        }
    }

    /** The picked service is resolved for its address and port. */
    @Override
    public void onSuggestionSelected(@NonNull NsdSuggestion suggestion) {
        NsdManager manager = (NsdManager) requireContext().getSystemService(Context.NSD_SERVICE);
        manager.resolveService(suggestion.getInfo(), new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    pickedService = serviceInfo;
                    showPickedService();
                });
            }
        });
    }

    /** Fills address and port from the picked service once the editor is back on screen. */
    private void showPickedService() {
        if (pickedService != null && isResumed()) {
            binding.hostAddress.setText(pickedService.getHost().getHostAddress());
            sshConfigEditor.setPortText(String.valueOf(pickedService.getPort()));
            pickedService = null;
        }
    }

    private GroupDBModel currentGroup() {
        return groupId == null ? null : ServiceContainer.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
    }

    @Override
    public void onResume() {
        super.onResume();
        sshConfigEditor.onResume();
        sshConfigEditor.bindGroupModel(currentGroup());
        telnetEditor.onResume();
        telnetEditor.bindGroup(currentGroup());
        showPickedService();
    }

    @Override
    public void onPause() {
        sshConfigEditor.detach();
        telnetEditor.detach();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        sshEditorState = sshConfigEditor.destroyView();
        telnetEditorState = telnetEditor.destroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (sshConfigEditor != null) {
            sshConfigEditor.destroy();
            telnetEditor.destroy();
        }
        super.onDestroy();
    }

    /** Binds the config editors again, with the group picked now (its values are the hints). */
    public void refreshEditors() {
        if (sshConfigEditor != null && getView() != null) {
            sshConfigEditor.bindGroupModel(currentGroup());
            telnetEditor.bindGroup(currentGroup());
        }
    }

    /** The multikey button: the key list, whose pick goes to the SSH editor's key. */
    public void showKeyPicker() {
        sshConfigEditor.showSshKeyPicker(null, false);
    }

    /**
     * The credentials sharing flow picked a vault; a valid pick is where the host is saved to
     * (its encryption), an invalid one clears the choice.
     */
    public void startVaultFlow(boolean valid, VaultFlowData data) {
        vaultFlowData = valid ? data : null;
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
        SshProperties properties = sshConfigEditor.getPropertiesWithoutEmptyIdentity();
        TelnetProperties telnetProperties = telnetEditor.getPropertiesWithoutIdentity();
        Long encryptedWith = vaultFlowData != null ? vaultFlowData.getEncryptedWith() : null;
        if (savedHost != null) {
            savedHost.setTitle(alias);
            savedHost.setAddress(address);
            savedHost.setGroupId(groupId);
            savedHost.setSshConfigId(saveSshConfig(properties, savedHost.getSshConfigId()));
            savedHost.setTelnetConfigId(saveTelnetConfig(telnetProperties, savedHost.getTelnetConfigId()));
            if (vaultFlowData != null) {
                savedHost.setEncryptedWith(encryptedWith);
            }
            container.getHostsApiAdapter().putItem(savedHost);
            saveTags(savedHost.getIdInDatabase());
        } else {
            HostDBModel host = new HostDBModel(alias, address, groupId);
            host.setSshConfigId(saveSshConfig(properties, null));
            host.setTelnetConfigId(saveTelnetConfig(telnetProperties, null));
            if (vaultFlowData != null) {
                host.setEncryptedWith(encryptedWith);
            }
            long hostId = container.getHostsApiAdapter().postItem(host);
            saveTags(hostId);
            // A chain picked before the host had an id (the chain editor keeps it) is stored with it.
            com.server.auditor.ssh.client.models.ChainingHost chain = sshConfigEditor.getChainingHost();
            if (chain != null && !chain.getHostList().isEmpty()) {
                java.util.ArrayList<Long> ids = new java.util.ArrayList<>();
                for (com.server.auditor.ssh.client.models.Host jumpHost : chain.getHostList()) {
                    ids.add(jumpHost.getId());
                }
                new com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract<com.server.auditor.ssh.client.database.models.ChainHostsDBModel>(
                        container.getChainHostsDBAdapter()) {
                }.postItem(new com.server.auditor.ssh.client.database.models.ChainHostsDBModel(hostId, app.hostmenu.HostListUtils.joinConnectionIds(ids)));
            }
        }
        container.getSyncServiceHelper().startFullSync();
        FragmentManager fragmentManager = getParentFragmentManager();
        // The editor may have been shown without a back stack entry of its own; it leaves the
        // screen either way, then Back's entry is popped.
        fragmentManager.beginTransaction().remove(this).commit();
        fragmentManager.popBackStack();
    }

    /**
     * Stores the edited SSH settings with their identity, into the host's SSH config when it has
     * one (configId), else into a new one; returns the config's id.
     */
    protected Long saveSshConfig(SshProperties properties, Long configId) {
        if (properties == null) {
            return configId;
        }
        ServiceContainer container = ServiceContainer.getInstance();
        SshRemoteConfigDBModel stored = configId == null ? null : container.getSshConfigDBAdapter().getItemByLocalId(configId);
        SshRemoteConfigDBModel config = stored != null ? stored : new SshRemoteConfigDBModel();
        config.setPort(properties.getPort());
        config.setCharset(properties.getCharset());
        config.setColorScheme(properties.getColorScheme());
        config.setUseMosh(properties.isUseMosh());
        config.setMoshServerCommand(properties.getMoshServerCommand());
        config.setUseAgentForwarding(properties.isUseAgentForwarding());
        config.setEnvironmentVariables(properties.getEnvironmentVariables());
        config.setStartupSnippetId(properties.getStartupSnippet() == null ? null : properties.getStartupSnippet().getId());
        config.setProxyId(saveProxy(properties.getProxy(), config.getProxyId()));
        config.setStatus(SyncableModel.STATUS_TO_SYNC);
        if (stored != null) {
            container.getSshConfigDBAdapter().editByLocalId(configId, config);
        } else {
            configId = container.getSshConfigDBAdapter().add(config);
        }

        List<SshConfigIdentityDBModel> links = container.getSshConfigIdentityDBAdapter().getItemsListBySshConfigId(configId);
        Identity identity = properties.getIdentity();
        if (identity != null) {
            long identityId = saveIdentity(identity, stored != null);
            if (links.isEmpty()) {
                container.getSshConfigIdentityApiAdapter().postItem(new SshConfigIdentityDBModel(configId, identityId));
            } else if (links.get(0).getIdentityId() != identityId) {
                links.get(0).setIdentityId(identityId);
                container.getSshConfigIdentityApiAdapter().putItem(links.get(0));
            }
        } else {
            for (SshConfigIdentityDBModel link : links) {
                container.getSshConfigIdentityApiAdapter().deleteItem(link);
            }
        }
        return configId;
    }

    /** Stores the proxy into the config's proxy row when it has one, else into a new one; null for none. */
    private Long saveProxy(com.server.auditor.ssh.client.models.proxy.Proxy proxy, Long proxyId) {
        if (proxy == null) {
            return null;
        }
        ServiceContainer container = ServiceContainer.getInstance();
        ProxyDBModel stored = proxyId == null ? null : container.getProxyDBAdapter().getItemByLocalId(proxyId);
        ProxyDBModel model = stored != null ? stored : new ProxyDBModel();
        model.setType((proxy.getType() != null ? proxy.getType() : proxytypes.ProxyType.http).name());
        model.setHost(proxy.getHost());
        model.setPort(proxy.getPort() != null ? proxy.getPort() : 0);
        model.setIdentityId(proxy.getIdentity() != null && proxy.getIdentity().getId() > 0 ? proxy.getIdentity().getId() : null);
        if (stored != null) {
            container.getProxyApiAdapter().putItem(model);
            return proxyId;
        }
        return container.getProxyApiAdapter().postItem(model);
    }

    /**
     * Stores the edited Telnet settings with their identity, into the host's Telnet config when it
     * has one (configId), else into a new one; returns the config's id. A host without a Telnet
     * config gets one only when something was set in the Telnet part.
     */
    protected Long saveTelnetConfig(TelnetProperties properties, Long configId) {
        if (configId == null && properties.getPort() == null && properties.getCharset() == null
                && properties.getColorScheme() == null && properties.getIdentity() == null) {
            return null;
        }
        ServiceContainer container = ServiceContainer.getInstance();
        TelnetRemoteConfigDBModel stored = configId == null ? null : container.getTelnetConfigDBAdapter().getItemByLocalId(configId);
        TelnetRemoteConfigDBModel config = stored != null ? stored : new TelnetRemoteConfigDBModel();
        config.setPort(properties.getPort());
        config.setCharset(properties.getCharset());
        config.setColorScheme(properties.getColorScheme());
        config.setStatus(SyncableModel.STATUS_TO_SYNC);
        if (stored != null) {
            container.getTelnetConfigDBAdapter().editByLocalId(configId, config);
        } else {
            configId = container.getTelnetConfigDBAdapter().add(config);
        }

        List<TelnetConfigIdentityDBModel> links = container.getTelnetConfigIdentityDBAdapter().getItemsListByTelnetConfigId(configId);
        Identity identity = properties.getIdentity();
        if (identity != null) {
            long identityId = saveIdentity(identity, stored != null);
            if (links.isEmpty()) {
                container.getTelnetConfigIdentityApiAdapter().postItem(new TelnetConfigIdentityDBModel(configId, identityId));
            } else if (links.get(0).getIdentityId() != identityId) {
                links.get(0).setIdentityId(identityId);
                container.getTelnetConfigIdentityApiAdapter().putItem(links.get(0));
            }
        } else {
            for (TelnetConfigIdentityDBModel link : links) {
                container.getTelnetConfigIdentityApiAdapter().deleteItem(link);
            }
        }
        return configId;
    }

    /**
     * The id of the identity a config links to: a keychain identity as it is; typed credentials
     * (or the connection's own) as a hidden identity of this host, edited in place when the stored
     * config already has it.
     */
    private long saveIdentity(Identity identity, boolean configStored) {
        ServiceContainer container = ServiceContainer.getInstance();
        long identityId = identity.getId();
        Long keyId = identity.getSshKey() == null ? null : identity.getSshKey().getIdInDatabase();
        IdentityDBModel hidden = !identity.isVisible() && identityId > 0 && configStored
                ? container.getIdentityDBAdapter().getItemByLocalId(identityId) : null;
        if (hidden != null) {
            hidden.setUsername(identity.getUsername());
            hidden.setPassword(identity.getPassword());
            hidden.setSshKeyId(keyId);
            container.getIdentityApiAdapter().putItem(hidden);
        } else if (!identity.isVisible() || identityId <= 0) {
            identityId = container.getIdentityApiAdapter().postItem(new IdentityDBModel(
                    identity.getTitle(),
                    identity.getUsername(),
                    identity.getPassword(),
                    keyId,
                    false));
        }
        return identityId;
    }
}
