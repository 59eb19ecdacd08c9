/*
 * Asks the user, through an alert dialog, whether to delete a local record whose bulk sync request
 * came back as a merge error, then deletes it and starts a full sync. showDialog builds the
 * message by calling describeObject, which also picks the deleter for the record's set name and
 * keeps it in the resolver field. The positive button later runs that deleter through
 * handleBulkBadRequest. Each deleter first detaches or removes rows in other tables that point at
 * the record, then removes the record itself by local or remote id. The showing flag stops a
 * second dialog, and so a second resolver assignment, while one is on screen.
 */
package app.lannovio;

import android.content.Context;
import android.text.Html;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;

import app.di.ServiceContainer;
import app.di.ServiceLocator;
import app.database.sync.SyncEngine;
import app.sync2.HostRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.Json;

import app.logging.ErrorLogger;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Displays dialog asking user to decide whether they want to remove a model whose bulk request
 * caused a merge issue. After the model is removed a full sync is started.
 */
public final class LannoVioDialog {

    /**
     * Used only to write the object type as a JSON string literal in the log when no resolver was
     * chosen, so host_set appears with surrounding quotes.
     */
    private final Json errorFormatter = ServiceLocator.INSTANCE.getJson();

    /**
     * Assigned on each accepted showDialog call and read afterwards by handleBulkBadRequest to
     * start the full sync; it is null until the first dialog is built.
     */
    private SyncServiceHelper syncServiceHelper;
    /**
     * Deleter for the record in the current dialog, assigned by describeObject while the message
     * is built, and null when the set name was not recognised.
     */
    private Function2<Long, Long, Unit> resolver;
    /**
     * True from the moment a dialog is shown until its dismiss listener runs; while it is true,
     * showDialog ignores new requests.
     */
    private boolean showing;

    public LannoVioDialog() {
    }

    /**
     * Shows the dialog only when none is open and the request has a local id, a remote id and an
     * error message; otherwise the call returns with no log. Since both ids must be present, every
     * describe and resolver method reached through this dialog gets a non-null local id and takes
     * its local-id branch.
     */
    public final void showDialog(Context context, BulkBadRequest bulkBadRequest, SyncServiceHelper syncServiceHelper) {
        if (showing) {
            // NOP
        } else if (bulkBadRequest != null && bulkBadRequest.getLocalId() != null
                && bulkBadRequest.getRemoteId() != null && bulkBadRequest.getErrorMessage() != null) {
            // Saved before anything else so the positive button can start the sync later with the
            // same helper.
            this.syncServiceHelper = syncServiceHelper;
            // Title and alert icon are fixed; only the message depends on the request.
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.dialog_title_merge_issue)
                    .setIcon(android.R.drawable.ic_dialog_alert);
            // The first format argument is the short type name and the second the escaped
            // description. Calling describeObject here is what assigns the resolver, so it has to
            // run before the buttons can be pressed. For host_set with a host titled web, the
            // arguments are host and web.
            String formatted = String.format(
                    context.getString(R.string.dialog_message_merge_issue),
                    shortObjectType(bulkBadRequest.getObjectType()),
                    Html.escapeHtml(describeObject(bulkBadRequest.getObjectType(), bulkBadRequest.getLocalId(), bulkBadRequest.getRemoteId())));
            // The message resource is treated as HTML, so markup in the format string is rendered.
            // The substituted object name is escaped first, so it is shown as plain text.
            dialogBuilder
                    .setMessage(Html.fromHtml(formatted))
                    .setPositiveButton(R.string.dialog_positive_merge_issue, (dialogInterface, button) -> {
                        // Cancelling closes the dialog, and its dismiss listener then clears
                        // showing.
                        dialogInterface.cancel();
                        // Uses the request captured by this showDialog call together with the
                        // resolver chosen while its message was built.
                        handleBulkBadRequest(bulkBadRequest);
                    }).setNegativeButton(R.string.cancel, (dialogInterface, button) -> {
                        // Only closes the dialog: nothing is deleted and no sync is started.
                        dialogInterface.cancel();
                    });
            // Runs on any dismissal, whichever button closed the dialog, so a later request can
            // show a new dialog.
            dialogBuilder.setOnDismissListener(dialogInterface -> showing = false);
            dialogBuilder.show();
            // Set only on this branch, so an ignored request never blocks later ones.
            showing = true;
        }
    }

    /**
     * Runs the stored resolver with the request's local and remote ids. When none was chosen, it
     * logs an IllegalStateException naming the error message and the quoted object type instead. A
     * full sync starts in both cases, so a sync is requested even when nothing was deleted
     * locally.
     */
    private void handleBulkBadRequest(BulkBadRequest bulkBadRequest) {
        // Read into a local once so the null check and the call see the same value.
        Function2<Long, Long, Unit> resolver = this.resolver;
        if (resolver != null) {
            resolver.invoke(bulkBadRequest.getLocalId(), bulkBadRequest.getRemoteId());
        } else {
            String message = "Cannot handle merge issue by error: "
                        + bulkBadRequest.getErrorMessage() + "; {"
                        + errorFormatter.encodeToString(StringSerializer.INSTANCE, bulkBadRequest.getObjectType())
                        + "}";
            // Only logged, not thrown, so the sync below still starts.
            ErrorLogger.INSTANCE.log(new IllegalStateException(message));
        }
        // Called after the resolver returns, so the local deletion is finished before the sync is
        // requested.
        this.syncServiceHelper.startFullSync();
    }

    /**
     * Maps the bulk object type to a resolver and a readable name. The types are compared with
     * SetKind set names, so the strings must match exactly, for example "host_set". An unknown
     * type clears the resolver, logs the error, and returns a fallback text that shows
     * both ids.
     */
    private String describeObject(String objectType, Long localId, Long remoteId) {
        // Each branch assigns both the resolver and the text. areEqual treats a null objectType as
        // unequal to every set name, so null falls through to the final branch.
        String result;
        if (Intrinsics.areEqual(objectType, SetKind.Group.getSetName())) {
            // For most types a missing record gives an empty description, but the resolver is
            // still assigned, so accepting the dialog still deletes by id.
            this.resolver = new GroupResolver(this);
            result = describeGroup(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.Host.getSetName())) {
            this.resolver = new HostResolver(this);
            result = describeHost(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.SshConfig.getSetName())) {
            this.resolver = new SshConfigResolver(this);
            result = describeSshConfig(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.TelnetConfig.getSetName())) {
            this.resolver = new TelnetConfigResolver(this);
            result = describeTelnetConfig(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.Proxy.getSetName())) {
            this.resolver = new ProxyCommandResolver(this);
            result = describeProxyCommand(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.Identity.getSetName())) {
            this.resolver = new IdentityResolver(this);
            result = describeIdentity(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.SshKey.getSetName())) {
            this.resolver = new SshKeyResolver(this);
            result = describeSshKey(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.Tag.getSetName())) {
            this.resolver = new TagResolver(this);
            result = describeTag(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.TagHost.getSetName())) {
            this.resolver = new TagHostResolver(this);
            result = describeTagHost(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.PfRule.getSetName())) {
            this.resolver = new PortForwardingRuleResolver(this);
            result = describePortForwardingRule(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.HostSnippet.getSetName())) {
            // The host-snippet, snippet, known-host and host-chain describers log a missing record
            // and return an id-based text, so these four types never produce an empty description.
            this.resolver = new HostSnippetResolver(this);
            result = describeHostSnippet(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.Snippet.getSetName())) {
            this.resolver = new SnippetResolver(this);
            result = describeSnippet(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.KnownHost.getSetName())) {
            this.resolver = new KnownHostResolver(this);
            result = describeKnownHost(localId, remoteId);
        } else if (Intrinsics.areEqual(objectType, SetKind.HostChain.getSetName())) {
            this.resolver = new HostChainResolver(this);
            result = describeHostChain(localId, remoteId);
        } else {
            // Clearing matters: without it, a deleter left from an earlier dialog would run on
            // these ids.
            this.resolver = null;
            // Only whether each id is present goes to the log, while the returned text shows their
            // values. For foo_set with local id 5 and remote id 9, the text reads Cannot handle
            // foo_set object with local id = 5; remote id = 9.
            String message = "LannoVioResolver cannot handle " + objectType + " object"
                    + " hasLocalId=" + (localId != null) + "; hasRemoteId=" + (remoteId != null);
            ErrorLogger.INSTANCE.log(new IllegalArgumentException(message));
            result = "Cannot handle " + objectType + " object with local id = " + localId
                    + "; remote id = " + remoteId;
        }
        return result;
    }

    private String shortObjectType(String objectType) {
        // At the moment, all the types look like <objectTypeName>_set, e.g. host_set or group_set.
        // Leave (cut) just the first part to build pretty message.
        if (StringsKt.contains(objectType, "_", false)) {
            // Splitting with limit 0 keeps every piece, and index 0 is the text before the first
            // underscore. So proxycommand_set gives proxycommand, and sshkeycrypt_set gives
            // sshkeycrypt.
            return StringsKt.split(objectType, new String[] { "_" }, false, 0).toArray(new String[0])[0];
        }
        return objectType;
    }

    /**
     * Looks the group up by local id when present, otherwise by remote id, and returns its title.
     * A missing group, a null title or two null ids all give an empty string. The local id wins
     * when both are set, so the remote id is then never consulted.
     */
    private String describeGroup(Long localId, Long remoteId) {
        GroupDBAdapter dbAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        GroupDBModel groupDBModel = null;
        String groupName = "";
        if (localId != null) {
            groupDBModel = dbAdapter.getItemByLocalId(localId);
            if (groupDBModel == null) {
                return groupName;
            }
            String title = groupDBModel.getTitle();
            if (title == null) {
                return groupName;
            }
            groupName = title;
        } else if (remoteId != null) {
            groupDBModel = dbAdapter.getItemByRemoteId(remoteId);
            if (groupDBModel == null) {
                return groupName;
            }
            String title = groupDBModel.getTitle();
            if (title == null) {
                return groupName;
            }
            groupName = title;
        }
        return groupName;
    }

    /**
     * Local ids go through the sync repository and the shared host-title helper, while remote ids
     * read the hosts table's stored title. Any miss leaves an empty string.
     */
    private String describeHost(Long localId, Long remoteId) {
        HostsDBAdapter dbAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        HostRepository repository = ServiceContainer.getInstance().getSyncRepository();
        String hostName = "";
        if (localId != null) {
            Host host = repository.getHostByLocalId(localId);
            if (host != null) {
                hostName = SyncEngine.getHostTitle(host);
                // Throws if the helper returns null for a host that was found.
                Intrinsics.checkNotNull(hostName);
            }
        } else if (remoteId != null) {
            HostDBModel hostDBModel = dbAdapter.getItemByRemoteId(remoteId);
            if (hostDBModel != null) {
                String title = hostDBModel.getTitle();
                if (title != null) {
                    hostName = title;
                }
            }
        }
        return hostName;
    }

    /**
     * Names a config by something that uses it: the address of the first host pointing at it,
     * otherwise the title of the first group, otherwise a not-related message. The local id is
     * matched directly against ssh_config_id.
     */
    private String describeSshConfig(Long lid, Long rid) {
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> chainHosts = new ArrayList<>();
        ArrayList<GroupDBModel> chainGroups = new ArrayList<>();
        if (lid != null) {
            chainHosts.addAll(hostsDBAdapter.getItemList("ssh_config_id = " + lid));
            chainGroups.addAll(groupDBAdapter.getItemList("ssh_config_id = " + lid));
        } else if (rid != null) {
            // A remote id is first turned into the config's local row, because hosts and groups
            // reference configs by local id. An unknown remote id leaves both lists empty.
            SshRemoteConfigDBModel sshRemoteConfig = ServiceContainer.getInstance().getSshConfigDbAdapter().getItemByRemoteId(rid);
            if (sshRemoteConfig != null) {
                chainHosts.addAll(hostsDBAdapter.getItemList("ssh_config_id = " + sshRemoteConfig.getIdInDatabase()));
                chainGroups.addAll(groupDBAdapter.getItemList("ssh_config_id = " + sshRemoteConfig.getIdInDatabase()));
            }
        }
        String sshConfigName = "";
        // Hosts are checked before groups, so a config used by both is always described through a
        // host.
        if (chainHosts.isEmpty() && chainGroups.isEmpty()) {
            // Shown when nothing references the config, which includes a remote id with no local
            // config row.
            String notRelated = TermiusApplication.getAppContext().getString(R.string.dialog_merge_issue_ssh_config_not_related);
            Intrinsics.checkNotNull(notRelated);
            sshConfigName = notRelated;
        } else if (!chainHosts.isEmpty()) {
            HostDBModel host = chainHosts.get(0);
            StringCompanionObject sco = StringCompanionObject.INSTANCE;
            String format = TermiusApplication.getAppContext().getString(R.string.dialog_merge_issue_ssh_config);
            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            // The string resource gets a single argument, the first matching host's address.
            sshConfigName = String.format(format, Arrays.copyOf(new Object[] { host.getAddress() }, 1));
            Intrinsics.checkNotNullExpressionValue(sshConfigName, "format(...)");
        } else { // !chainGroups.isEmpty()
            // Reached only when no host matches but at least one group does; the group title is
            // the only format argument.
            GroupDBModel group = chainGroups.get(0);
            StringCompanionObject sco = StringCompanionObject.INSTANCE;
            String format = TermiusApplication.getAppContext().getString(R.string.dialog_merge_issue_ssh_config_group);
            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            sshConfigName = String.format(format, Arrays.copyOf(new Object[] { group.getTitle() }, 1));
            Intrinsics.checkNotNullExpressionValue(sshConfigName, "format(...)");
        }
        return sshConfigName;
    }

    /**
     * Follows the same steps as describeSshConfig, using the telnet_config_id column, the telnet
     * config table for remote ids, and telnet-specific string resources.
     */
    private String describeTelnetConfig(Long lid, Long rid) {
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> chainHosts = new ArrayList<>();
        ArrayList<GroupDBModel> chainGroups = new ArrayList<>();
        if (lid != null) {
            chainHosts.addAll(hostsDBAdapter.getItemList("telnet_config_id = " + lid));
            chainGroups.addAll(groupDBAdapter.getItemList("telnet_config_id = " + lid));
        } else if (rid != null) {
            // Remote ids are mapped to the local telnet config row because hosts and groups store
            // the local id.
            TelnetRemoteConfigDBModel telnetRemoteConfigDBModel = ServiceContainer.getInstance().getTelnetConfigDbAdapter().getItemByRemoteId(rid);
            if (telnetRemoteConfigDBModel != null) {
                chainHosts.addAll(hostsDBAdapter.getItemList("telnet_config_id = " + telnetRemoteConfigDBModel.getIdInDatabase()));
                chainGroups.addAll(groupDBAdapter.getItemList("telnet_config_id = " + telnetRemoteConfigDBModel.getIdInDatabase()));
            }
        }
        String telnetName = "";
        if (chainHosts.isEmpty() && chainGroups.isEmpty()) {
            // Covers both an unused config and a remote id with no local row.
            String notRelated = TermiusApplication.getAppContext().getString(R.string.dialog_merge_issue_telnet_config_not_related);
            Intrinsics.checkNotNull(notRelated);
            telnetName = notRelated;
        } else if (!chainHosts.isEmpty()) {
            HostDBModel host = chainHosts.get(0);
            StringCompanionObject sco = StringCompanionObject.INSTANCE;
            String format = TermiusApplication.getAppContext().getString(R.string.dialog_merge_issue_telnet_config);
            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            telnetName = String.format(format, Arrays.copyOf(new Object[] { host.getAddress() }, 1));
            Intrinsics.checkNotNullExpressionValue(telnetName, "format(...)");
        } else { // !chainGroups.isEmpty()
            GroupDBModel group = chainGroups.get(0);
            StringCompanionObject sco = StringCompanionObject.INSTANCE;
            String format = TermiusApplication.getAppContext().getString(R.string.dialog_merge_issue_telnet_config_group);
            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            telnetName = String.format(format, Arrays.copyOf(new Object[] { group.getTitle() }, 1));
            Intrinsics.checkNotNullExpressionValue(telnetName, "format(...)");
        }
        return telnetName;
    }

    /**
     * Loads the proxy by local id, else by remote id, and shows host:port, or the bare host when
     * the port is not positive. A missing proxy gives an empty string.
     */
    private String describeProxyCommand(Long lid, Long rid) {
        DbAdapterAbstract dbAdapter = ServiceContainer.getInstance().getProxyDbAdapter();
        ProxyDBModel keychain = null;
        if (lid != null) {
            keychain = (ProxyDBModel) dbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            keychain = (ProxyDBModel) dbAdapter.getItemByRemoteId(rid);
        }
        String proxyName = "";
        // Example: host proxy.local with port 3128 gives proxy.local:3128, while port 0 gives
        // proxy.local.
        if (keychain != null && keychain.getPort() > 0) {
            proxyName = keychain.getHost() + ":" + keychain.getPort();
        } else if (keychain != null) {
            proxyName = keychain.getHost();
            // Throws when the proxy has no host on the port-less path.
            Intrinsics.checkNotNull(proxyName);
        }
        return proxyName;
    }

    /**
     * Prefers a non-empty title and falls back to the username; a missing identity gives an empty
     * string.
     */
    private String describeIdentity(Long lid, Long rid) {
        IdentityDBAdapter dbAdapter = ServiceContainer.getInstance().getIdentityDbAdapter();
        IdentityDBModel keychain = null;
        if (lid != null) {
            keychain = dbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            keychain = dbAdapter.getItemByRemoteId(rid);
        }
        String keychainName = "";
        if (keychain != null) {
            CharSequence title = keychain.getTitle();
            // An empty title is handled like a null one, so the username is shown instead.
            if (title != null && title.length() != 0) {
                String title2 = keychain.getTitle();
                Intrinsics.checkNotNull(title2);
                return title2;
            }
        }
        if (keychain != null) {
            String username = keychain.getUsername();
            // Throws when the identity has neither a usable title nor a username.
            Intrinsics.checkNotNull(username);
            keychainName = username;
        }
        return keychainName;
    }

    /**
     * Fills the rule resource with the host, local port and remote port, in that order. It formats
     * with the English locale so the port numbers are not written in locale-specific digits. A
     * missing rule gives an empty string.
     */
    private String describePortForwardingRule(Long lid, Long rid) {
        DbAdapterAbstract dbAdapter = ServiceContainer.getInstance().getPfRulesDbAdapter();
        RuleDBModel pfRule = null;
        if (lid != null) {
            pfRule = (RuleDBModel) dbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            pfRule = (RuleDBModel) dbAdapter.getItemByRemoteId(rid);
        }
        String ruleName = "";
        if (pfRule != null) {
            StringCompanionObject sco = StringCompanionObject.INSTANCE;
            Locale locale = Locale.ENGLISH;
            String format = TermiusApplication.getAppContext().getResources().getString(R.string.dialog_merge_issue_pfrule);
            Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
            ruleName = String.format(locale, format, Arrays.copyOf(new Object[] {
                            pfRule.getHost(),
                            pfRule.getLocalPort(),
                            pfRule.getRemotePort()
                    }, 3));
            Intrinsics.checkNotNullExpressionValue(ruleName, "format(...)");
        }
        return ruleName;
    }

    /**
     * Returns the key's label, or an empty string when the key or its label is missing.
     */
    private String describeSshKey(Long lid, Long rid) {
        DbAdapterAbstract dbAdapter = ServiceContainer.getInstance().getSshKeyDbAdapter();
        SshKeyDBModel keychain = null;
        if (lid != null) {
            keychain  = (SshKeyDBModel) dbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            keychain = (SshKeyDBModel) dbAdapter.getItemByRemoteId(rid);
        }
        String sshKeyName = "";
        if (keychain != null) {
            String label = keychain.getLabel();
            if (label != null) {
                sshKeyName = label;
            }
        }
        return sshKeyName;
    }

    /**
     * Returns the tag title, or an empty string when the tag or its title is missing.
     */
    private String describeTag(Long lid, Long rid) {
        DbAdapterAbstract dbAdapter = ServiceContainer.getInstance().getTagDbAdapter();
        TagDBModel tag = null;
        if (lid != null) {
            tag = (TagDBModel) dbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            tag = (TagDBModel) dbAdapter.getItemByRemoteId(rid);
        }
        String tagTitle = "";
        if (tag != null) {
            String title = tag.getTitle();
            if (title != null) {
                tagTitle = title;
            }
        }
        return tagTitle;
    }

    /**
     * Describes a tag-to-host link by loading its tag and its host, then formatting the host
     * address and the tag title. A missing link, tag or host gives an empty string.
     */
    private String describeTagHost(Long lid, Long rid) {
        DbAdapterAbstract tagHostDbAdapter = ServiceContainer.getInstance().getTagHostDbAdapter();
        DbAdapterAbstract tagDBAdapter = ServiceContainer.getInstance().getTagDbAdapter();
        DbAdapterAbstract hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        TagHostDBModel tagHostDBModel = null;
        if (lid != null) {
            tagHostDBModel = (TagHostDBModel) tagHostDbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            tagHostDBModel = (TagHostDBModel) tagHostDbAdapter.getItemByRemoteId(rid);
        }
        TagHostDBModel keychain = tagHostDBModel;
        String tagHostName = "";
        if (keychain != null) {
            // The link's tag and host ids are looked up as local ids, not remote ones.
            TagDBModel tag = (TagDBModel) tagDBAdapter.getItemByLocalId(keychain.getTagId());
            HostDBModel host = (HostDBModel) hostsDBAdapter.getItemByLocalId(keychain.getHostId());
            if (tag != null && host != null) {
                StringCompanionObject sco = StringCompanionObject.INSTANCE;
                Locale locale = Locale.ENGLISH;
                String format = TermiusApplication.getAppContext().getResources().getString(R.string.dialog_merge_issue_tag_host);
                Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
                // The address comes first and the tag title second in the argument array.
                tagHostName = String.format(locale, format, Arrays.copyOf(new Object[] { host.getAddress(), tag.getTitle() }, 2));
                Intrinsics.checkNotNullExpressionValue(tagHostName, "format(...)");
            }
        }
        return tagHostName;
    }

    /**
     * Describes a host-to-snippet link by the host address and snippet title. When the link exists
     * but its host or snippet does not, the stored ids are shown in their place. A missing link is
     * logged and described by the request ids.
     */
    private String describeHostSnippet(Long lid, Long rid) {
        DbAdapterAbstract snippetHostDbAdapter = ServiceContainer.getInstance().getSnippetHostDbAdapter();
        DbAdapterAbstract hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        DbAdapterAbstract snippetDbAdapter = ServiceContainer.getInstance().getSnippetDbAdapter();
        SnippetHostDBModel snippetHostDBModel = null;
        if (lid != null) {
            snippetHostDBModel = (SnippetHostDBModel) snippetHostDbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            snippetHostDBModel = (SnippetHostDBModel) snippetHostDbAdapter.getItemByRemoteId(rid);
        }
        SnippetHostDBModel bulkModel = snippetHostDBModel;
        String hostSnippetName = "";
        if (bulkModel != null) {
            HostDBModel host = (HostDBModel) hostsDBAdapter.getItemByLocalId(bulkModel.getHostId());
            SnippetDBModel snippet = (SnippetDBModel) snippetDbAdapter.getItemByLocalId(bulkModel.getSnippetId());
            // Example: a link to host 3 and snippet 8 whose host row is gone reads Host'n'Snippet
            // bulk model with 3 host and 8 snippet.
            hostSnippetName = host != null && snippet != null ?
                    "Host'n'Snippet bulk model with " + host.getAddress() + " host and " + snippet.getTitle() + " snippet" :
                    "Host'n'Snippet bulk model with " + bulkModel.getHostId() + " host and " + bulkModel.getSnippetId() + " snippet";
        } else {
            // The fixed log message carries no ids; they appear only in the returned text.
            String message = "LannoVioDialog hostsnippet_set SnippetHostDBModel is null";
            ErrorLogger.INSTANCE.log(new IllegalArgumentException(message));
            hostSnippetName = "Host'n'Snippet bulk model with localId = " + lid + "; remoteId = " + rid;
        }
        return hostSnippetName;
    }

    /**
     * Shows the hostname, then the public key after a newline. A missing record is logged and
     * described by the ids instead.
     */
    private String describeKnownHost(Long lid, Long rid) {
        DbAdapterAbstract knownHostDbAdapter = ServiceContainer.getInstance().getKnownHostsDbAdapter();
        KnownHostsDBModel knownHostDBModel = null;
        if (lid != null) {
            knownHostDBModel = (KnownHostsDBModel) knownHostDbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            knownHostDBModel = (KnownHostsDBModel) knownHostDbAdapter.getItemByRemoteId(rid);
        }
        KnownHostsDBModel knownHost = knownHostDBModel;
        String knownHostName = "";
        if (knownHost != null) {
            knownHostName = "Known host " + knownHost.getHostname() + "\n" + knownHost.getPublicKey();
        } else {
            String message = "LannoVioDialog knownhost_set KnownHostDBModel is null";
            ErrorLogger.INSTANCE.log(new IllegalArgumentException(message));
            knownHostName = "Known host model with localId = " + lid + "; remoteId = " + rid;
        }
        return knownHostName;
    }

    /**
     * Appends the string form of whatever getChainigHosts returns to Host chain. A missing record
     * is logged and described by its ids.
     */
    private String describeHostChain(Long lid, Long rid) {
        DbAdapterAbstract chainHostsDbAdapter = ServiceContainer.getInstance().getChainHostsDbAdapter();
        ChainHostsDBModel chainHostsDBModel = null;
        if (lid != null) {
            chainHostsDBModel = (ChainHostsDBModel) chainHostsDbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            chainHostsDBModel = (ChainHostsDBModel) chainHostsDbAdapter.getItemByRemoteId(rid);;
        }
        ChainHostsDBModel chainHostsModel = chainHostsDBModel;
        String chainHostsName = "";
        if (chainHostsModel != null) {
            chainHostsName = "Host chain " + chainHostsModel.getChainigHosts();
        } else {
            String message = "LannoVioDialog hostchain_set ChainHostsDBModel is null";
            ErrorLogger.INSTANCE.log(new IllegalArgumentException(message));
            chainHostsName = "Host chain model with localId = " + lid + "; remoteId = " + rid;
        }
        return chainHostsName;
    }

    /**
     * Prefixes the snippet title with Snippet model. A missing snippet is logged and described by
     * the ids.
     */
    private String describeSnippet(Long lid, Long rid) {
        DbAdapterAbstract snippetDbAdapter = ServiceContainer.getInstance().getSnippetDbAdapter();
        SnippetDBModel snippetDBModel = null;
        if (lid != null) {
            snippetDBModel = (SnippetDBModel) snippetDbAdapter.getItemByLocalId(lid);
        } else if (rid != null) {
            snippetDBModel = (SnippetDBModel) snippetDbAdapter.getItemByRemoteId(rid);
        }
        SnippetDBModel snippet = snippetDBModel;
        String snippetName = "";
        if (snippet != null) {
            snippetName = "Snippet model " + snippet.getTitle();
        } else {
            String message = "LannoVioDialog snippet_set SnippetDBModel is null";
            ErrorLogger.INSTANCE.log(new IllegalArgumentException(message));
            snippetName = "Snippet model with localId = " + lid + "; remoteId = " + rid;
        }
        return snippetName;
    }

    /**
     * Detaches hosts and child groups from the group, then deletes the group. A remote id is first
     * mapped to the local row so that the local id can be used for clearing. If no local row has
     * that remote id, nothing changes.
     */
    private void groupResolver(Long lid, Long rid) {
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        if (lid != null) {
            // Clearing comes before removal so no host or group is left pointing at the deleted
            // id.
            clearGroupReferences(lid.longValue());
            groupDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            // Loaded only to learn the local row id for clearing; the deletion itself still goes
            // by remote id.
            GroupDBModel model = groupDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearGroupReferences(model.getIdInDatabase());
                groupDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Removes the host's tag and snippet links, then the host. It deletes by local id, or by a
     * remote id that must match a local row.
     */
    private void hostResolver(Long lid, Long rid) {
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        if (lid != null) {
            clearHostReferences(lid.longValue());
            hostsDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            HostDBModel model = hostsDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearHostReferences(model.getIdInDatabase());
                hostsDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Unsets the identity on SSH configs, telnet configs and proxies before deleting it; an
     * unmatched remote id changes nothing.
     */
    private void identityResolver(Long lid, Long rid) {
        IdentityDBAdapter identityDBAdapter = ServiceContainer.getInstance().getIdentityDbAdapter();
        if (lid != null) {
            clearIdentityReferences(lid.longValue());
            identityDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            IdentityDBModel model = identityDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearIdentityReferences(model.getIdInDatabase());
                identityDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Deletes the rule by local id, else by remote id, without touching other tables.
     */
    private void portForwardingRuleResolver(Long lid, Long rid) {
        DbAdapterAbstract pfRulesDBAdapter = ServiceContainer.getInstance().getPfRulesDbAdapter();
        if (lid != null) {
            pfRulesDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            pfRulesDBAdapter.removeItemByRemoteId(rid);
        }
    }

    /**
     * Unsets the key on every identity that uses it, then deletes the key. The remote path needs a
     * local row to learn which id to clear.
     */
    private void sshKeyResolver(Long lid, Long rid) {
        DbAdapterAbstract sshKeyDBAdapter = ServiceContainer.getInstance().getSshKeyDbAdapter();
        if (lid != null) {
            clearSshKeyReferences(lid.longValue());
            sshKeyDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            SshKeyDBModel model = (SshKeyDBModel) sshKeyDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearSshKeyReferences(model.getIdInDatabase());
                sshKeyDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Deletes the tag's host links first, then the tag itself, by local id or by a remote id found
     * locally.
     */
    private void tagResolver(Long lid, Long rid) {
        DbAdapterAbstract tagDBAdapter = ServiceContainer.getInstance().getTagDbAdapter();
        if (lid != null) {
            clearTagReferences(lid.longValue());
            tagDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            TagDBModel model = (TagDBModel) tagDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearTagReferences(model.getIdInDatabase());
                tagDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Deletes only the tag-to-host link row, by local id, else by remote id.
     */
    private void tagHostResolver(Long lid, Long rid) {
        DbAdapterAbstract tagHostDbAdapter = ServiceContainer.getInstance().getTagHostDbAdapter();
        if (lid != null) {
            tagHostDbAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            tagHostDbAdapter.removeItemByRemoteId(rid);
        }
    }

    /**
     * Deletes only the host-to-snippet link row, by local id, else by remote id.
     */
    private void hostSnippetResolver(Long lid, Long rid) {
        DbAdapterAbstract snippetHostDbAdapter = ServiceContainer.getInstance().getSnippetHostDbAdapter();
        if (lid != null) {
            snippetHostDbAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            snippetHostDbAdapter.removeItemByRemoteId(rid);
        }
    }

    /**
     * Unsets the proxy on every SSH config that uses it before deleting the proxy; an unmatched
     * remote id changes nothing.
     */
    private void proxyCommandResolver(Long lid, Long rid) {
        DbAdapterAbstract proxyDBAdapter = ServiceContainer.getInstance().getProxyDbAdapter();
        if (lid != null) {
            clearProxyReferences(lid.longValue());
            proxyDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            ProxyDBModel model = (ProxyDBModel) proxyDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearProxyReferences(model.getIdInDatabase());
                proxyDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Unsets the config on hosts and groups, then deletes it. A remote id is resolved to the local
     * row first, and an unknown one changes nothing.
     */
    private void sshConfigResolver(Long lid, Long rid) {
        DbAdapterAbstract sshConfigDBAdapter = ServiceContainer.getInstance().getSshConfigDbAdapter();
        if (lid != null) {
            clearSshConfigReferences(lid.longValue());
            sshConfigDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            SshRemoteConfigDBModel model = (SshRemoteConfigDBModel) sshConfigDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearSshConfigReferences(model.getIdInDatabase());
                sshConfigDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Unsets the telnet config on hosts and groups before deleting it, mapping a remote id to the
     * local row first.
     */
    private void telnetConfigResolver(Long lid, Long rid) {
        DbAdapterAbstract telnetConfigDBAdapter = ServiceContainer.getInstance().getTelnetConfigDbAdapter();
        if (lid != null) {
            clearTelnetConfigReferences(lid.longValue());
            telnetConfigDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            TelnetRemoteConfigDBModel telnetModel = (TelnetRemoteConfigDBModel) telnetConfigDBAdapter.getItemByRemoteId(rid);
            if (telnetModel != null) {
                clearTelnetConfigReferences(telnetModel.getIdInDatabase());
                telnetConfigDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Removes every host link of the snippet, then the snippet; an unmatched remote id changes
     * nothing.
     */
    private void snippetResolver(Long lid, Long rid) {
        DbAdapterAbstract snippetDBAdapter = ServiceContainer.getInstance().getSnippetDbAdapter();
        if (lid != null) {
            clearSnippetReferences(lid.longValue());
            snippetDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            SnippetDBModel model = (SnippetDBModel) snippetDBAdapter.getItemByRemoteId(rid);
            if (model != null) {
                clearSnippetReferences(model.getIdInDatabase());
                snippetDBAdapter.removeItemByRemoteId(rid);
            }
        }
    }

    /**
     * Deletes the known-host record by local id, else by remote id, touching no other table.
     */
    private void knownHostResolver(Long lid, Long rid) {
        DbAdapterAbstract knownHostsDBAdapter = ServiceContainer.getInstance().getKnownHostsDbAdapter();
        if (lid != null) {
            knownHostsDBAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            knownHostsDBAdapter.removeItemByRemoteId(rid);
        }
    }

    /**
     * Deletes the host chain record by local id, else by remote id, touching no other table.
     */
    private void hostChainResolver(Long lid, Long rid) {
        DbAdapterAbstract chainHostsDbAdapter = ServiceContainer.getInstance().getChainHostsDbAdapter();
        if (lid != null) {
            chainHostsDbAdapter.removeItemByLocalId(lid);
        } else if (rid != null) {
            chainHostsDbAdapter.removeItemByRemoteId(rid);
        }
    }

    // Entry points for the resolver function references.
    public static final void resolveGroup(LannoVioDialog dialog, Long lid, Long rid) {
        // Needed because the resolver classes sit outside this class and cannot call the private
        // instance methods directly.
        dialog.groupResolver(lid, rid);
    }

    public static final void resolveHostChain(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.hostChainResolver(lid, rid);
    }

    public static final void resolveHost(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.hostResolver(lid, rid);
    }

    public static final void resolveHostSnippet(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.hostSnippetResolver(lid, rid);
    }

    public static final void resolveIdentity(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.identityResolver(lid, rid);
    }

    public static final void resolveKnownHost(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.knownHostResolver(lid, rid);
    }

    public static final void resolvePortForwardingRule(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.portForwardingRuleResolver(lid, rid);
    }

    public static final void resolveProxyCommand(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.proxyCommandResolver(lid, rid);
    }

    public static final void resolveSnippet(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.snippetResolver(lid, rid);
    }

    public static final void resolveSshConfig(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.sshConfigResolver(lid, rid);
    }

    public static final void resolveSshKey(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.sshKeyResolver(lid, rid);
    }

    public static final void resolveTagHost(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.tagHostResolver(lid, rid);
    }

    public static final void resolveTag(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.tagResolver(lid, rid);
    }

    public static final void resolveTelnetConfig(LannoVioDialog dialog, Long lid, Long rid) {
        dialog.telnetConfigResolver(lid, rid);
    }

    /**
     * Finds SSH configs, telnet configs and proxies whose identity_id equals the id. It sets that
     * id to null on each and writes each row back by its own local id.
     */
    private void clearIdentityReferences(long id) {
        DbAdapterAbstract sshConfigDBAdapter = ServiceContainer.getInstance().getSshConfigDbAdapter();
        DbAdapterAbstract telnetConfigDBAdapter = ServiceContainer.getInstance().getTelnetConfigDbAdapter();
        DbAdapterAbstract proxyDBAdapter = ServiceContainer.getInstance().getProxyDbAdapter();

        List itemList = sshConfigDBAdapter.getItemList("identity_id = " + id);
        // Throws if the adapter returns null instead of a list.
        Intrinsics.checkNotNullExpressionValue(itemList, "getItemList(...)");
        for (Object obj : itemList) {
            SshRemoteConfigDBModel entity = ((SshRemoteConfigDBModel) obj);
            // Nulling instead of deleting keeps the config and drops only its link to the removed
            // identity.
            entity.setIdentityId(null);
            sshConfigDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }

        List itemList2 = telnetConfigDBAdapter.getItemList("identity_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList2, "getItemList(...)");
        for (Object obj2 : itemList2) {
            TelnetRemoteConfigDBModel entity2 = ((TelnetRemoteConfigDBModel) obj2);
            entity2.setIdentityId(null);
            telnetConfigDBAdapter.editByLocalId(entity2.getIdInDatabase(), entity2);
        }

        List itemList3 = proxyDBAdapter.getItemList("identity_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList3, "getItemList(...)");
        for (Object obj3 : itemList3) {
            ProxyDBModel entity3 = ((ProxyDBModel) obj3);
            entity3.setIdentityId(null);
            proxyDBAdapter.editByLocalId(entity3.getIdInDatabase(), entity3);
        }
    }

    /**
     * Sets ssh_key_id to null on each identity that uses the key and saves each by its local id.
     */
    private void clearSshKeyReferences(long id) {
        DbAdapterAbstract identityDBAdapter = ServiceContainer.getInstance().getIdentityDbAdapter();

        Iterable itemList = identityDBAdapter.getItemList("ssh_key_id = " + id);
        Intrinsics.checkNotNull(itemList);
        for (Object obj : itemList) {
            IdentityDBModel entity = ((IdentityDBModel) obj);
            entity.setSshKeyId(null);
            identityDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
    }

    /**
     * Loads both lists before any row is edited. Then hosts and groups have ssh_config_id set to
     * null and are saved one by one.
     */
    private void clearSshConfigReferences(long id) {
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> hosts = new ArrayList<>();
        ArrayList<GroupDBModel> groups = new ArrayList<>();
        List itemList = hostsDBAdapter.getItemList("ssh_config_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList, "getItemList(...)");
        hosts.addAll(itemList);
        List itemList2 = groupDBAdapter.getItemList("ssh_config_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList2, "getItemList(...)");
        groups.addAll(itemList2);
        for (HostDBModel entity : hosts) {
            entity.setSshConfigId(null);
            hostsDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
        for (GroupDBModel entity : groups) {
            entity.setSshConfigId(null);
            groupDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
    }

    /**
     * Only SSH configs are scanned for proxy_id; each match has the proxy unset and is saved.
     */
    private void clearProxyReferences(long id) {
        DbAdapterAbstract sshConfigDBAdapter = ServiceContainer.getInstance().getSshConfigDbAdapter();

        ArrayList<SshRemoteConfigDBModel> sshConfigs = new ArrayList<>();
        List itemList = sshConfigDBAdapter.getItemList("proxy_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList, "getItemList(...)");
        sshConfigs.addAll(itemList);
        for (SshRemoteConfigDBModel entity : sshConfigs) {
            entity.setProxyId(null);
            sshConfigDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
    }

    /**
     * Loads matching hosts and groups first, then sets telnet_config_id to null on each and saves
     * it by local id.
     */
    private void clearTelnetConfigReferences(long id) {
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> hosts = new ArrayList<>();
        ArrayList<GroupDBModel> groups = new ArrayList<>();
        List itemList = hostsDBAdapter.getItemList("telnet_config_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList, "getItemList(...)");
        hosts.addAll(itemList);
        List itemList2 = groupDBAdapter.getItemList("telnet_config_id = " + id);
        Intrinsics.checkNotNullExpressionValue(itemList2, "getItemList(...)");
        groups.addAll(itemList2);
        for (HostDBModel entity : hosts) {
            entity.setTelnetConfigId(null);
            hostsDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
        for (GroupDBModel entity : groups) {
            entity.setTelnetConfigId(null);
            groupDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
    }

    /**
     * Deletes every tag-to-host link with this tag_id, one row at a time by the link's local id.
     */
    private void clearTagReferences(long id) {
        DbAdapterAbstract tagHostDbAdapter = ServiceContainer.getInstance().getTagHostDbAdapter();

        Iterable itemList = tagHostDbAdapter.getItemList("tag_id = " + id);
        Intrinsics.checkNotNull(itemList);
        for (Object obj : itemList) {
            tagHostDbAdapter.removeItemByLocalId(((TagHostDBModel) obj).getIdInDatabase());
        }
    }

    /**
     * Deletes all tag and snippet link rows with this host_id, using one remove call per table
     * instead of going row by row.
     */
    private void clearHostReferences(long id) {
        DbAdapterAbstract tagHostDbAdapter = ServiceContainer.getInstance().getTagHostDbAdapter();
        DbAdapterAbstract snippetHostDbAdapter = ServiceContainer.getInstance().getSnippetHostDbAdapter();

        tagHostDbAdapter.remove("host_id == " + id);
        snippetHostDbAdapter.remove("host_id == " + id);
    }

    /**
     * Deletes every host-to-snippet link with this snippet_id, one row at a time by the link's
     * local id.
     */
    private void clearSnippetReferences(long id) {
        DbAdapterAbstract snippetHostDbAdapter = ServiceContainer.getInstance().getSnippetHostDbAdapter();

        Iterable itemList = snippetHostDbAdapter.getItemList("snippet_id = " + id);
        Intrinsics.checkNotNull(itemList);
        for (Object obj : itemList) {
            snippetHostDbAdapter.removeItemByLocalId(((SnippetHostDBModel) obj).getIdInDatabase());
        }
    }

    /**
     * Hosts in the group lose their group id, and the groups returned for this id lose their
     * parent group id. Each is saved by its local id, so the parameter must be the group's local
     * id.
     */
    private void clearGroupReferences(long lid) {
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        HostsDBAdapter hostsDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();

        Iterable itemsList = hostsDBAdapter.getItemsListByGroupId(lid);
        Intrinsics.checkNotNull(itemsList);
        for (Object obj : itemsList) {
            HostDBModel entity = ((HostDBModel) obj);
            entity.setGroupId(null);
            hostsDBAdapter.editByLocalId(entity.getIdInDatabase(), entity);
        }
        Iterable itemsList2 = groupDBAdapter.getItemsListByGroupId(lid);
        Intrinsics.checkNotNull(itemsList2);

        for (Object obj2 : itemsList2) {
            GroupDBModel entity2 = ((GroupDBModel) obj2);
            entity2.setParentGroupId(null);
            groupDBAdapter.editByLocalId(entity2.getIdInDatabase(), entity2);
        }
    }

    /**
     * Set names as they appear in a bulk error's object type. describeObject compares against each
     * one, so a new constant also needs a branch there, or it takes the unknown-type path.
     */
    public enum SetKind {
        Group("group_set"),
        SshConfig("sshconfig_set"),
        TelnetConfig("telnetconfig_set"),
        Host("host_set"),
        Identity("identity_set"),
        PfRule("pfrule_set"),
        Tag("tag_set"),
        TagHost("taghost_set"),
        HostSnippet("hostsnippet_set"),
        Proxy("proxycommand_set"),
        Snippet("snippet_set"),
        KnownHost("knownhost_set"),
        HostChain("hostchain_set"),
        /**
         * The set name differs from the constant name, so the dialog shows sshkeycrypt as the
         * short type for SSH keys.
         */
        SshKey("sshkeycrypt_set");

        private final String setName;
        private SetKind(String setName) {
            this.setName = setName;
        }
        public final String getSetName() {
            return setName;
        }
    }

}
