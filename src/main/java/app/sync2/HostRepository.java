/*
 * Turns stored host rows into Host objects by chaining lookups through the adapters given to the
 * constructor. getHostById drops missing or deleted rows, and toHost copies the row's fields and
 * follows each non-null link to the group, SSH, Telnet and local config tables. toSshProperties
 * and toTelnetProperties build the protocol settings and resolve one identity each, which
 * toIdentity turns into an Identity with its SSH key; toProxy resolves a proxy's identity the same
 * way. The repository keeps no state but the adapters, so each call goes through them again.
 */
package app.sync2;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import java.util.List;

import proxytypes.ProxyType;

/**
 * Builds the hosts the lists and the terminal use from the host rows: the group, the SSH, Telnet
 * or local settings, and the identity each config logs in with (its own link first, then the
 * link of a shared host).
 */
public class HostRepository {

    /**
     * Set once in the constructor and never reassigned; these adapters are the only state the
     * repository holds.
     */
    private final HostsDBAdapter hostsDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final LocalConfigDBAdapter localConfigDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final ProxyDBAdapter proxyDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDBAdapter;
    private final SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDBAdapter;

    /**
     * Stores the thirteen adapters as given; nothing is read until a lookup method is called.
     */
    public HostRepository(HostsDBAdapter hostsDBAdapter, GroupDBAdapter groupDBAdapter,
                          LocalConfigDBAdapter localConfigDBAdapter, SshConfigDBAdapter sshConfigDBAdapter,
                          SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter,
                          TelnetConfigDBAdapter telnetConfigDBAdapter,
                          TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter,
                          IdentityDBAdapter identityDBAdapter, SshKeyDBAdapter sshKeyDBAdapter,
                          ProxyDBAdapter proxyDBAdapter, SnippetDBAdapter snippetDBAdapter,
                          SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDBAdapter,
                          SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.localConfigDBAdapter = localConfigDBAdapter;
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.sshConfigIdentityDBAdapter = sshConfigIdentityDBAdapter;
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.telnetConfigIdentityDBAdapter = telnetConfigIdentityDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.sshKeyDBAdapter = sshKeyDBAdapter;
        this.proxyDBAdapter = proxyDBAdapter;
        this.snippetDBAdapter = snippetDBAdapter;
        this.sharedSshConfigIdentityDBAdapter = sharedSshConfigIdentityDBAdapter;
        this.sharedTelnetConfigIdentityDBAdapter = sharedTelnetConfigIdentityDBAdapter;
    }

    /** The host with this local id, or null when there is none or it is marked deleted. */
    public Host getHostById(long localId) {
        HostDBModel model = hostsDBAdapter.getItemByLocalId(localId);
        // A row marked deleted is still returned by the adapter, so it is filtered here, and
        // callers see it the same as an id with no row.
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        return toHost(model);
    }

    /**
     * Same lookup and same null rules as getHostById.
     */
    public Host getHostByLocalId(long localId) {
        return getHostById(localId);
    }

    /**
     * Returns the Host as a Connection, with the same null rules, so callers that only need a
     * connection get the same object.
     */
    public Connection getConnectionById(long localId) {
        return getHostById(localId);
    }

    /**
     * Copies the plain fields first, then follows each nullable link; a null link leaves the
     * matching part of the Host unset.
     */
    private Host toHost(HostDBModel model) {
        Host host = new Host(model.getAddress());
        // Both the id and the host id take the local row id.
        host.setId(model.getIdInDatabase());
        host.setHostId(model.getIdInDatabase());
        host.setAlias(model.getTitle());
        host.setOsModelType(model.getOsModelType());
        host.setInteractionDate(model.getInteractionDate());
        host.setUpdatedAt(model.getUpdatedAtTime());
        host.setEncryptedWith(model.getEncryptedWith());
        host.setShared(model.isShared());
        // The remote id is copied only for a row that has a server id; an unsynced row leaves it
        // unset.
        if (model.getIdOnServer() != SyncableModel.NO_ID_ON_SERVER) {
            host.setHostRemoteId(model.getIdOnServer());
        }
        if (model.getGroupId() != null) {
            // The group row is used as found, so an id that points to no row sets a null group.
            GroupDBModel group = groupDBAdapter.getItemByLocalId(model.getGroupId());
            host.setGroup(group);
        }
        if (model.getSshConfigId() != null) {
            // toSshProperties returns null when the config row is missing, so the Host can end up
            // with null SSH properties even though the id was set.
            host.setSshProperties(toSshProperties(model.getSshConfigId()));
        }
        if (model.getTelnetConfigId() != null) {
            host.setTelnetProperties(toTelnetProperties(model.getTelnetConfigId()));
        }
        if (model.getLocalConfigId() != null) {
            // Local properties are set only when the row exists, and only its path is carried
            // over.
            LocalConfigDBModel local = localConfigDBAdapter.getItemByLocalId(model.getLocalConfigId());
            if (local != null) {
                host.setLocalProperties(new LocalProperties(local.getLocalPath()));
            }
        }
        return host;
    }

    /** The SSH settings of the SSH config with this local id (a host's or a group's); null when none. */
    public SshProperties toSshProperties(long sshConfigId) {
        // Serves both host and group configs, because it takes only a config id.
        SshRemoteConfigDBModel config = sshConfigDBAdapter.getItemByLocalId(sshConfigId);
        if (config == null) {
            return null;
        }
        SshProperties properties = new SshProperties();
        properties.setIdInDatabase(config.getIdInDatabase());
        properties.setPort(config.getPort());
        properties.setCharset(config.getCharset());
        properties.setColorScheme(config.getColorScheme());
        properties.setUseMosh(config.isUseMosh());
        properties.setMoshServerCommand(config.getMoshServerCommand());
        properties.setUseAgentForwarding(config.isUseAgentForwarding());
        properties.setEnvironmentVariables(config.getEnvironmentVariables());
        // A startup snippet id that points to no row leaves the snippet unset rather than failing.
        if (config.getStartupSnippetId() != null) {
            SnippetDBModel snippet = snippetDBAdapter.getItemByLocalId(config.getStartupSnippetId());
            if (snippet != null) {
                properties.setStartupSnippet(new SnippetItem(snippet));
            }
        }
        // toProxy returns null for a missing proxy row, so the proxy can be null even though an id
        // was stored.
        if (config.getProxyId() != null) {
            properties.setProxy(toProxy(config.getProxyId()));
        }
        // The identity comes from the config's own link first, else from the shared link, else it
        // stays null. Example: config 7 with links to identities 3 and 5 gets 3; with no links but
        // a shared row naming 9 it gets 9; with neither it gets no identity.
        Long identityId = null;
        List<SshConfigIdentityDBModel> links = sshConfigIdentityDBAdapter.getItemsListBySshConfigId(sshConfigId);
        if (!links.isEmpty()) {
            // Only the first link counts, in the order the adapter returns them; any further links
            // are ignored.
            identityId = links.get(0).getIdentityId();
        } else {
            SharedSshConfigIdentityDBModel shared = sharedSshConfigIdentityDBAdapter.findItemBySharedSshConfigId(sshConfigId);
            if (shared != null) {
                identityId = shared.getIdentityId();
            }
        }
        // toIdentity(null) returns null, so a config with no link gets a null identity rather than
        // an error.
        properties.setIdentity(toIdentity(identityId));
        return properties;
    }

    /**
     * Works like toSshProperties, minus the snippet, proxy, mosh, agent forwarding and environment
     * settings, which the Telnet config does not carry.
     */
    public TelnetProperties toTelnetProperties(long telnetConfigId) {
        TelnetRemoteConfigDBModel config = telnetConfigDBAdapter.getItemByLocalId(telnetConfigId);
        if (config == null) {
            return null;
        }
        TelnetProperties properties = new TelnetProperties();
        properties.setIdInDatabase(config.getIdInDatabase());
        properties.setPort(config.getPort());
        properties.setCharset(config.getCharset());
        properties.setColorScheme(config.getColorScheme());
        Long identityId = null;
        List<TelnetConfigIdentityDBModel> links =
                telnetConfigIdentityDBAdapter.getItemsListByTelnetConfigId(telnetConfigId);
        // Same order as for SSH: the config's first own link, then the shared link, then none.
        if (!links.isEmpty()) {
            identityId = links.get(0).getIdentityId();
        } else {
            SharedTelnetConfigIdentityDBModel shared =
                    sharedTelnetConfigIdentityDBAdapter.findItemBySharedTelnetConfigId(telnetConfigId);
            if (shared != null) {
                identityId = shared.getIdentityId();
            }
        }
        properties.setIdentity(toIdentity(identityId));
        return properties;
    }

    /**
     * Returns null when the proxy row is missing; the type and identity are resolved separately,
     * and either can come out null on its own.
     */
    private Proxy toProxy(long proxyId) {
        ProxyDBModel model = proxyDBAdapter.getItemByLocalId(proxyId);
        if (model == null) {
            return null;
        }
        ProxyType type = null;
        // The stored type is matched against every ProxyType name ignoring letter case; when
        // nothing matches, type stays null and the Proxy is still built.
        for (ProxyType value : ProxyType.values()) {
            if (value.name().equalsIgnoreCase(model.getType())) {
                type = value;
            }
        }
        // The proxy's identity goes through the same deleted check as a host's.
        return new Proxy(type, model.getHost(), model.getPort(), toIdentity(model.getIdentityId()));
    }

    /**
     * Returns null for a null id, a missing row or a row marked deleted, so callers can pass any
     * stored link unchecked.
     */
    Identity toIdentity(Long identityId) {
        if (identityId == null) {
            return null;
        }
        IdentityDBModel model = identityDBAdapter.getItemByLocalId(identityId);
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        return toIdentity(model);
    }

    Identity toIdentity(IdentityDBModel model) {
        // The SSH key is looked up only when the identity names one; a key id with no row passes
        // null to the constructor.
        Identity identity = new Identity(model.getUsername(), model.getPassword(),
                model.getSshKeyId() == null ? null : sshKeyDBAdapter.getItemByLocalId(model.getSshKeyId()),
                model.isVisible());
        // The local row id, title, shared flag and encryption marker are copied after construction
        // because the constructor does not take them.
        identity.setId(model.getIdInDatabase());
        identity.setTitle(model.getTitle());
        identity.setShared(model.isShared());
        identity.setEncryptedWith(model.getEncryptedWith());
        return identity;
    }
}
