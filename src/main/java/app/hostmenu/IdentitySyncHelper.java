/*
 * Keeps identity links on SSH and Telnet configs consistent during sync, and tells whether an SSH
 * key is still reached through a proxy. A static block resolves the shared services on first use
 * of the class, and the companion's methods read them back through the static getters, so the
 * service container must be ready before any companion call. Deleting a shared SSH or Telnet
 * identity first posts a plain config-to-identity link when none exists, and only then deletes the
 * shared record. markGroupsAndHostsDirty passes each group it reaches through a matching shared
 * link, shared proxy or host to one QuaviRiaManager.
 */
package app.hostmenu;

import app.di.ServiceContainer;
import app.quaviria.QuaviRiaManager;
import app.sync2.HostRepository;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedSshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedTelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class IdentitySyncHelper {

    /**
     * Single companion through which callers reach every operation; it holds no state of its own.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Service references set once by the static block and shared by all companion calls; being
     * final, none is reassigned afterwards.
     */
    private static final SharedSshConfigIdentityApiAdapter sharedSshIdentityApiAdapter;
    private static final SharedTelnetConfigIdentityApiAdapter sharedTelnetIdentityApiAdapter;
    private static final SharedSshConfigIdentityDBAdapter sharedSshIdentityDbAdapter;
    private static final SharedTelnetConfigIdentityDBAdapter sharedTelnetIdentityDbAdapter;
    private static final SshConfigIdentityDBAdapter sshIdentityDbAdapter;
    private static final SshConfigIdentityApiAdapter sshIdentityApiAdapter;
    private static final TelnetConfigIdentityDBAdapter telnetIdentityDbAdapter;
    private static final TelnetConfigIdentityApiAdapter telnetIdentityApiAdapter;
    private static final CredentialsModeResolver credentialsModeResolver;
    private static final ProxyDBAdapter proxyDbAdapter;
    private static final HostsDBAdapter hostDbAdapter;
    private static final HostRepository hostDbRepository;
    private static final GroupDBAdapter groupDbAdapter;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Receives an ignored marker and delegates to the private constructor; the static field
         * passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Loads every non-deleted shared Telnet link on each call and returns the first whose
         * Telnet config id equals the argument, or null when none does. The search is linear in
         * the number of links.
         */
        public final SharedTelnetConfigIdentityDBModel findSharedTelnetByConfigId(long telnetConfigId) {
            List<SharedTelnetConfigIdentityDBModel> itemListWhichNotDeleted = IdentitySyncHelper.getSharedTelnetIdentityDbAdapter().getItemListWhichNotDeleted();
            Intrinsics.checkNotNullExpressionValue(itemListWhichNotDeleted, "getItemListWhichNotDeleted(...)");
            Iterator<SharedTelnetConfigIdentityDBModel> iter = itemListWhichNotDeleted.iterator();
            while (iter.hasNext()) {
                SharedTelnetConfigIdentityDBModel next = iter.next();
                if (next.getTelnetConfigId() == telnetConfigId) {
                    return next;
                }
            }
            return null;
        }

        /**
         * Answers in two passes: first it collects the identities whose SSH key id points at this
         * key, then it returns true as soon as a proxy's identity id points at one of them. An id
         * given as a String is read with parseTrailingId and compared with a local id, an id given
         * as a Number is compared with a remote id, and ids of any other type, including null,
         * never match. With no collected identity the second pass cannot match, so the result is
         * false.
         */
        public final boolean isSshKeyUsedByBulks(SshKeyBulk sshKeyBulk, List<ProxyBulk> proxies, List<IdentityBulk> identities) {
            Intrinsics.checkNotNullParameter(sshKeyBulk, "sshKey");
            Intrinsics.checkNotNullParameter(proxies, "proxies");
            Intrinsics.checkNotNullParameter(identities, "identities");
            // Holds only the identities found to use the key; these alone are checked against the
            // proxies.
            ArrayList arrayList = new ArrayList();
            for (IdentityBulk identityBulk : identities) {
                Object sshKeyId = identityBulk.getSshKeyId();
                if (sshKeyId instanceof String) {
                    // Example: "a/7" parses to 7 and matches a key whose local id is 7, while a
                    // string with nothing numeric after its last '/' parses to -1.
                    Long valueOf = IdentitySyncHelper.companion.parseTrailingId((String) sshKeyId);
                    // The contains check keeps each identity in the list once, judged by equals.
                    if (Intrinsics.areEqual(valueOf, sshKeyBulk.getLocalId()) && !arrayList.contains(identityBulk)) {
                        arrayList.add(identityBulk);
                    }
                } else if (sshKeyId instanceof Number) {
                    // longValue drops any fraction, so 7.0 and 7 compare the same against the
                    // remote id.
                    Long valueOf2 = Long.valueOf(((Number) sshKeyId).longValue());
                    if (valueOf2.longValue() == sshKeyBulk.getRemoteId() && !arrayList.contains(identityBulk)) {
                        arrayList.add(identityBulk);
                    }
                }
            }
            for (ProxyBulk proxyBulk : proxies) {
                Object identityId = proxyBulk.getIdentityId();
                if (identityId instanceof String) {
                    // Same rule as the first pass: a path string is matched against the identity's
                    // local id.
                    Long trailingId = IdentitySyncHelper.companion.parseTrailingId((String) identityId);
                    Iterator iter = arrayList.iterator();
                    while (iter.hasNext()) {
                        if (Intrinsics.areEqual(trailingId, ((IdentityBulk) iter.next()).getLocalId())) {
                            return true;
                        }
                    }
                } else if (identityId instanceof Number) {
                    // A numeric proxy identity id is matched against the identity's remote id.
                    Long valueOf3 = Long.valueOf(((Number) identityId).longValue());
                    Iterator back2 = arrayList.iterator();
                    while (back2.hasNext()) {
                        if (valueOf3.longValue() == ((IdentityBulk) back2.next()).getRemoteId()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Same two-pass test as isSshKeyUsedByBulks, but every reference is a WithRecourseId whose
         * int id is compared with the target's getId. A null reference on an identity or a proxy
         * is skipped, and the method returns true at the first proxy whose identity uses the key.
         */
        public final boolean isSshKeyUsedByFullData(SshKeyFullData sshKeyFullData, List<ProxyFullData> proxies, List<IdentityFullData> identities) {
            Intrinsics.checkNotNullParameter(sshKeyFullData, "sshKey");
            Intrinsics.checkNotNullParameter(proxies, "proxies");
            Intrinsics.checkNotNullParameter(identities, "identities");
            List<IdentityFullData> list = new ArrayList();
            for (IdentityFullData identityFullData : identities) {
                WithRecourseId sshKeyId = identityFullData.getSshKeyId();
                if (sshKeyId != null && sshKeyId.getId() == sshKeyFullData.getId() && !list.contains(identityFullData)) {
                    list.add(identityFullData);
                }
            }
            for (ProxyFullData proxyFullData : proxies) {
                WithRecourseId identityId = proxyFullData.getIdentityId();
                if (identityId != null) {
                    int id = identityId.getId();
                    for (IdentityFullData identityFullData : list) {
                        if (id == identityFullData.getId()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Does nothing when no shared SSH record has this id. Otherwise it first makes sure a
         * plain SSH config-to-identity link exists for the same config and identity, posting one
         * when it is missing. Only then does it delete the shared record through the API adapter,
         * so the plain link is queued before the shared one goes away.
         */
        public final void deleteSharedSshIdentity(long localId) {
            SharedSshConfigIdentityDBModel model = IdentitySyncHelper.getSharedSshIdentityDbAdapter().findItemBySharedSshConfigId(localId);
            if (model != null) {
                IdentitySyncHelper.companion.restoreSshIdentityLink(model);
                IdentitySyncHelper.getSharedSshIdentityApiAdapter().deleteItem(model);
            }
        }

        /**
         * Telnet counterpart of deleteSharedSshIdentity, in the same order: ensure the plain link,
         * then delete the shared record.
         */
        public final void deleteSharedTelnetIdentity(long localId) {
            SharedTelnetConfigIdentityDBModel model = IdentitySyncHelper.getSharedTelnetIdentityDbAdapter().findItemBySharedTelnetConfigId(localId);
            if (model != null) {
                IdentitySyncHelper.companion.restoreTelnetIdentityLink(model);
                IdentitySyncHelper.getSharedTelnetIdentityApiAdapter().deleteItem(model);
            }
        }

        /**
         * Collects the shared SSH and Telnet links and the shared proxies of this identity, then
         * walks all non-deleted groups and hosts. A group is updated when its own SSH or Telnet
         * config id equals a shared link's config id, or when its SSH config's proxy is one of the
         * shared proxies. A host leads to an update of its parent group when its SSH or Telnet
         * config id matches a shared link. Updates happen once per match, so one group may be
         * passed to updateGroup several times in a single call.
         */
        public final void markGroupsAndHostsDirty(long identityId) {
            List<SharedSshConfigIdentityDBModel> listAllKindItemsByIdentityId = IdentitySyncHelper.getSharedSshIdentityDbAdapter().listAllKindItemsByIdentityId(identityId);
            List<SharedTelnetConfigIdentityDBModel> listAllKindItemsByIdentityId2 = IdentitySyncHelper.getSharedTelnetIdentityDbAdapter().listAllKindItemsByIdentityId(identityId);
            DbAdapterAbstract proxyDbAdapter = IdentitySyncHelper.getProxyDbAdapter();
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            // Builds the proxy filter; for identity 42 it reads identity_id==42 and is_shared==1.
            // Both values are numbers, so no quoting is needed.
            String format = String.format("%s==%s and %s==%s", Arrays.copyOf(new Object[]{"identity_id", Long.valueOf(identityId), "is_shared", 1}, 4));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            List<ProxyDBModel> itemList = proxyDbAdapter.getItemList(format);
            List<GroupDBModel> itemListWhichNotDeleted = IdentitySyncHelper.getGroupDbAdapter().getItemListWhichNotDeleted();
            List<HostDBModel> itemListWhichNotDeleted2 = IdentitySyncHelper.getHostDbAdapter().getItemListWhichNotDeleted();
            // Built with its defaults; one manager is shared by every update below.
            QuaviRiaManager quaviRiaManager = new QuaviRiaManager();
            Iterator<GroupDBModel> iter = itemListWhichNotDeleted.iterator();
            while (iter.hasNext()) {
                GroupDBModel next = iter.next();
                Iterator<SharedSshConfigIdentityDBModel> it = listAllKindItemsByIdentityId.iterator();
                while (it.hasNext()) {
                    SharedSshConfigIdentityDBModel sharedSshModel = it.next();
                    // Groups without an SSH config cannot match a shared SSH link and are skipped.
                    if (next.getSshConfigId() != null) {
                        Long sshConfigId = next.getSshConfigId();
                        long sshConfigId2 = sharedSshModel.getSshConfigId();
                        if (sshConfigId != null && sshConfigId.longValue() == sshConfigId2) {
                            Intrinsics.checkNotNull(next);
                            quaviRiaManager.updateGroup(next, true);
                        }
                    }
                }
                Iterator<SharedTelnetConfigIdentityDBModel> it2 = listAllKindItemsByIdentityId2.iterator();
                while (it2.hasNext()) {
                    SharedTelnetConfigIdentityDBModel sharedTelnetModel = it2.next();
                    // Groups without a Telnet config are skipped the same way.
                    if (next.getTelnetConfigId() != null) {
                        Long telnetConfigId = next.getTelnetConfigId();
                        long telnetConfigId2 = sharedTelnetModel.getTelnetConfigId();
                        if (telnetConfigId != null && telnetConfigId.longValue() == telnetConfigId2) {
                            Intrinsics.checkNotNull(next);
                            quaviRiaManager.updateGroup(next, true);
                        }
                    }
                }
                // The SSH config is loaded once per shared proxy, so cost grows with groups times
                // proxies. A config id that resolves to no row is skipped.
                for (ProxyDBModel proxyDBModel : itemList) {
                    // The container is asked again for each proxy, and nothing from it is kept
                    // between iterations.
                    DbAdapterAbstract sshConfigDbAdapter = ServiceContainer.getInstance().getSshConfigDbAdapter();
                    if (next.getSshConfigId() != null) {
                        Number sshConfigId3 = next.getSshConfigId();
                        Intrinsics.checkNotNullExpressionValue(sshConfigId3, "getSshConfigId(...)");
                        // The row is cast to SshRemoteConfigDBModel to reach its proxy id.
                        SshRemoteConfigDBModel sshRemoteConfigDBModel = (SshRemoteConfigDBModel) sshConfigDbAdapter.getItemByLocalId(sshConfigId3.longValue());
                        if (sshRemoteConfigDBModel != null && sshRemoteConfigDBModel.getProxyId() != null) {
                            Long proxyId = sshRemoteConfigDBModel.getProxyId();
                            // A proxy is matched by its local row id.
                            long idInDatabase = proxyDBModel.getIdInDatabase();
                            if (proxyId != null && proxyId.longValue() == idInDatabase) {
                                Intrinsics.checkNotNull(next);
                                quaviRiaManager.updateGroup(next, true);
                            }
                        }
                    }
                }
            }
            // Hosts are never updated themselves; a matching host only triggers an update of its
            // group, loaded by local id. Hosts with no group id, or whose group id finds no row,
            // are skipped.
            Iterator<HostDBModel> iter2 = itemListWhichNotDeleted2.iterator();
            while (iter2.hasNext()) {
                HostDBModel next2 = iter2.next();
                Iterator<SharedSshConfigIdentityDBModel> it3 = listAllKindItemsByIdentityId.iterator();
                while (it3.hasNext()) {
                    SharedSshConfigIdentityDBModel sharedSshModel = it3.next();
                    if (next2.getSshConfigId() != null) {
                        Long sshConfigId4 = next2.getSshConfigId();
                        long sshConfigId5 = sharedSshModel.getSshConfigId();
                        // The group id must be non-null before the group is looked up, and the
                        // same check guards the Telnet pass below.
                        if (sshConfigId4 != null && sshConfigId4.longValue() == sshConfigId5 && next2.getGroupId() != null) {
                            GroupDBModel itemByLocalId = IdentitySyncHelper.getGroupDbAdapter().getItemByLocalId(next2.getGroupId());
                            if (itemByLocalId != null) {
                                quaviRiaManager.updateGroup(itemByLocalId, true);
                            }
                        }
                    }
                }
                Iterator<SharedTelnetConfigIdentityDBModel> it4 = listAllKindItemsByIdentityId2.iterator();
                while (it4.hasNext()) {
                    SharedTelnetConfigIdentityDBModel sharedTelnetModel = it4.next();
                    if (next2.getTelnetConfigId() != null) {
                        Long telnetConfigId3 = next2.getTelnetConfigId();
                        long telnetConfigId4 = sharedTelnetModel.getTelnetConfigId();
                        if (telnetConfigId3 != null && telnetConfigId3.longValue() == telnetConfigId4 && next2.getGroupId() != null) {
                            GroupDBModel itemByLocalId2 = IdentitySyncHelper.getGroupDbAdapter().getItemByLocalId(next2.getGroupId());
                            if (itemByLocalId2 != null) {
                                quaviRiaManager.updateGroup(itemByLocalId2, true);
                            }
                        }
                    }
                }
            }
        }

        // Reads the number after the last '/' of a resource path; -1 when it is not a number.
        private final long parseTrailingId(String str) {
            // lastIndexOf searches back from the last character. With no '/' it returns -1, so the
            // +1 starts at 0 and the whole string is parsed. Examples: "a/12" gives 12, "12" gives
            // 12, "a/-5" gives -5, and "a/12/" leaves an empty tail that gives -1.
            String substring = str.substring(StringsKt.lastIndexOf((CharSequence) str, '/', StringsKt.getLastIndex(str), false) + 1);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            Long longOrNull = StringsKt.toLongOrNull(substring);
            return longOrNull != null ? longOrNull.longValue() : -1L;
        }

        /**
         * Thin alias for ensureSshIdentityLink, used just before a shared SSH record is deleted.
         */
        private final void restoreSshIdentityLink(SharedSshConfigIdentityDBModel sharedSshConfigIdentityDBModel) {
            ensureSshIdentityLink(sharedSshConfigIdentityDBModel);
        }

        private final void restoreTelnetIdentityLink(SharedTelnetConfigIdentityDBModel sharedTelnetConfigIdentityDBModel) {
            ensureTelnetIdentityLink(sharedTelnetConfigIdentityDBModel);
        }

        /**
         * Posts a new link for the config and identity only when the lookup found none; an
         * existing link is left as it is, whatever identity it holds.
         */
        private final void postSshIdentity(SshConfigIdentityDBModel sshConfigIdentityDBModel, long sshConfigId, long identityId) {
            if (sshConfigIdentityDBModel == null) {
                IdentitySyncHelper.getSshIdentityApiAdapter().postItem(new SshConfigIdentityDBModel(sshConfigId, identityId));
            }
        }

        /**
         * Telnet form of postSshIdentity, with the same only-when-missing rule.
         */
        private final void postTelnetIdentity(TelnetConfigIdentityDBModel telnetConfigIdentityDBModel, long telnetConfigId, long identityId) {
            if (telnetConfigIdentityDBModel == null) {
                IdentitySyncHelper.getTelnetIdentityApiAdapter().postItem(new TelnetConfigIdentityDBModel(telnetConfigId, identityId));
            }
        }

        /**
         * Looks up the plain SSH link by the shared record's config id and hands the result to
         * postSshIdentity; a null shared record does nothing.
         */
        private final void ensureSshIdentityLink(SharedSshConfigIdentityDBModel sharedSshConfigIdentityDBModel) {
            if (sharedSshConfigIdentityDBModel != null) {
                postSshIdentity(IdentitySyncHelper.getSshIdentityDbAdapter().findItemBySshConfigId(sharedSshConfigIdentityDBModel.getSshConfigId()), sharedSshConfigIdentityDBModel.getSshConfigId(), sharedSshConfigIdentityDBModel.getIdentityId());
            }
        }

        private final void ensureTelnetIdentityLink(SharedTelnetConfigIdentityDBModel sharedTelnetConfigIdentityDBModel) {
            if (sharedTelnetConfigIdentityDBModel != null) {
                postTelnetIdentity(IdentitySyncHelper.getTelnetIdentityDbAdapter().findItemByTelnetConfigId(sharedTelnetConfigIdentityDBModel.getTelnetConfigId()), sharedTelnetConfigIdentityDBModel.getTelnetConfigId(), sharedTelnetConfigIdentityDBModel.getIdentityId());
            }
        }

    }

    static {
        // Runs once, on first use of the class. Each service comes from the service container and
        // is null-checked; a null throws inside class initialisation, and the JVM then refuses any
        // later use of the class.
        SharedSshConfigIdentityApiAdapter sharedSshConfigIdentityApiAdapter = ServiceContainer.getInstance().getSharedSshConfigIdentityApiAdapter();
        Intrinsics.checkNotNullExpressionValue(sharedSshConfigIdentityApiAdapter, "getSharedSshConfigIdentityApiAdapter(...)");
        sharedSshIdentityApiAdapter = sharedSshConfigIdentityApiAdapter;
        SharedTelnetConfigIdentityApiAdapter sharedTelnetConfigIdentityApiAdapter = ServiceContainer.getInstance().getSharedTelnetConfigIdentityApiAdapter();
        Intrinsics.checkNotNullExpressionValue(sharedTelnetConfigIdentityApiAdapter, "getSharedTelnetConfigIdentityApiAdapter(...)");
        sharedTelnetIdentityApiAdapter = sharedTelnetConfigIdentityApiAdapter;
        SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDbAdapter = ServiceContainer.getInstance().getSharedSshConfigIdentityDbAdapter();
        Intrinsics.checkNotNullExpressionValue(sharedSshConfigIdentityDbAdapter, "getSharedSshConfigIdentityDBAdapter(...)");
        sharedSshIdentityDbAdapter = sharedSshConfigIdentityDbAdapter;
        SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDbAdapter = ServiceContainer.getInstance().getSharedTelnetConfigIdentityDbAdapter();
        Intrinsics.checkNotNullExpressionValue(sharedTelnetConfigIdentityDbAdapter, "getSharedTelnetConfigIdentityDBAdapter(...)");
        sharedTelnetIdentityDbAdapter = sharedTelnetConfigIdentityDbAdapter;
        SshConfigIdentityDBAdapter sshConfigIdentityDbAdapter = ServiceContainer.getInstance().getSshConfigIdentityDbAdapter();
        Intrinsics.checkNotNullExpressionValue(sshConfigIdentityDbAdapter, "getSshConfigIdentityDBAdapter(...)");
        sshIdentityDbAdapter = sshConfigIdentityDbAdapter;
        SshConfigIdentityApiAdapter sshConfigIdentityApiAdapter = ServiceContainer.getInstance().getSshConfigIdentityApiAdapter();
        Intrinsics.checkNotNullExpressionValue(sshConfigIdentityApiAdapter, "getSshConfigIdentityApiAdapter(...)");
        sshIdentityApiAdapter = sshConfigIdentityApiAdapter;
        TelnetConfigIdentityDBAdapter telnetConfigIdentityDbAdapter = ServiceContainer.getInstance().getTelnetConfigIdentityDbAdapter();
        Intrinsics.checkNotNullExpressionValue(telnetConfigIdentityDbAdapter, "getTelnetConfigIdentityDBAdapter(...)");
        telnetIdentityDbAdapter = telnetConfigIdentityDbAdapter;
        TelnetConfigIdentityApiAdapter telnetConfigIdentityApiAdapter = ServiceContainer.getInstance().getTelnetConfigIdentityApiAdapter();
        Intrinsics.checkNotNullExpressionValue(telnetConfigIdentityApiAdapter, "getTelnetConfigIdentityApiAdapter(...)");
        telnetIdentityApiAdapter = telnetConfigIdentityApiAdapter;
        // Built here rather than taken from the container; its constructor itself reads the group
        // adapter from the container.
        credentialsModeResolver = new CredentialsModeResolver();
        ProxyDBAdapter proxyDBAdapter = ServiceContainer.getInstance().getProxyDbAdapter();
        Intrinsics.checkNotNullExpressionValue(proxyDBAdapter, "getProxyDBAdapter(...)");
        proxyDbAdapter = proxyDBAdapter;
        HostsDBAdapter hostDBAdapter = ServiceContainer.getInstance().getHostsDbAdapter();
        Intrinsics.checkNotNullExpressionValue(hostDBAdapter, "getHostDBAdapter(...)");
        hostDbAdapter = hostDBAdapter;
        HostRepository hostDBRepository = ServiceContainer.getInstance().getSyncRepository();
        Intrinsics.checkNotNullExpressionValue(hostDBRepository, "getHostDBRepository(...)");
        hostDbRepository = hostDBRepository;
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        Intrinsics.checkNotNullExpressionValue(groupDBAdapter, "getGroupDBAdapter(...)");
        groupDbAdapter = groupDBAdapter;
    }

    /**
     * The static getters below are how the companion reaches the services; each returns the
     * reference fixed by the static block.
     */
    public static final GroupDBAdapter getGroupDbAdapter() {
        return groupDbAdapter;
    }

    public static final HostsDBAdapter getHostDbAdapter() {
        return hostDbAdapter;
    }

    public static final ProxyDBAdapter getProxyDbAdapter() {
        return proxyDbAdapter;
    }

    public static final SharedSshConfigIdentityApiAdapter getSharedSshIdentityApiAdapter() {
        return sharedSshIdentityApiAdapter;
    }

    public static final SharedSshConfigIdentityDBAdapter getSharedSshIdentityDbAdapter() {
        return sharedSshIdentityDbAdapter;
    }

    public static final SharedTelnetConfigIdentityApiAdapter getSharedTelnetIdentityApiAdapter() {
        return sharedTelnetIdentityApiAdapter;
    }

    public static final SharedTelnetConfigIdentityDBAdapter getSharedTelnetIdentityDbAdapter() {
        return sharedTelnetIdentityDbAdapter;
    }

    public static final SshConfigIdentityApiAdapter getSshIdentityApiAdapter() {
        return sshIdentityApiAdapter;
    }

    public static final SshConfigIdentityDBAdapter getSshIdentityDbAdapter() {
        return sshIdentityDbAdapter;
    }

    public static final TelnetConfigIdentityApiAdapter getTelnetIdentityApiAdapter() {
        return telnetIdentityApiAdapter;
    }

    public static final TelnetConfigIdentityDBAdapter getTelnetIdentityDbAdapter() {
        return telnetIdentityDbAdapter;
    }

}
