/*
 * Builds a flat list for a host browser: an optional groups header with group rows, then an
 * optional hosts header with host rows. loadItems fills the groups and hosts buffers for one level
 * of the tree, which is either the children of a given group or the top level. getItems then turns
 * those buffers into the items list. All three lists are fields reused across calls, so the list
 * returned is the same object every time and is rebuilt in place. A caller holding it will see it
 * change on the next load.
 */
package app.sync2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;

import app.di.ServiceContainer;
import app.quaviria.GroupItem;
import app.quaviria.HostItem;
import app.quaviria.SectionHeaderItem;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** @noinspection unused*/
public final class GroupedHostsLoader {

    private void buildSectionItems() {
        // Clearing first stops rows from an earlier build piling up, because items is reused.
        items.clear();

        String groupsTitle = TermiusApplication.B().getResources().getString(R.string.section_header_groups);
        Intrinsics.checkNotNullExpressionValue(groupsTitle, "getString(...)");
        SectionHeaderItem groupsSectionHeader = new SectionHeaderItem(groupsTitle);
        ArrayList groupItems = new ArrayList();

        for (Object element : groups) {
            Intrinsics.checkNotNullExpressionValue(element, "next(...)");
            GroupDBModel group = (GroupDBModel) element;
            // The row counts the hosts of the group and of every group below it.
            group.setCountAllNestedHosts(ServiceContainer.getInstance().getGroupDBRepository().countNestedHosts(group.getIdInDatabase()));
            GroupItem groupItem = new GroupItem(group);
            groupItems.add(groupItem);
        }

        // The groups header is added only when at least one group row exists.
        if (groupItems.isEmpty() == false) {
            items.add(groupsSectionHeader);
            items.addAll(groupItems);
        }

        String hostsTitle = TermiusApplication.B().getResources().getString(R.string.section_header_hosts);
        Intrinsics.checkNotNullExpressionValue(hostsTitle, "getString(...)");
        SectionHeaderItem hostsSectionHeader = new SectionHeaderItem(hostsTitle);
        Iterator hostIts = hosts.iterator();
        Intrinsics.checkNotNullExpressionValue(hostIts, "iterator(...)");

        while (hostIts.hasNext()) {
            Object element = hostIts.next();
            Intrinsics.checkNotNullExpressionValue(element, "next(...)");
            Host host = (Host) element;
            // The hosts header is added just before the first host, so with no hosts there is no
            // header. Setting it to null makes it appear only once.
            if (hostsSectionHeader != null) {
                items.add(hostsSectionHeader);
                hostsSectionHeader = null;
            }
            HostItem hostItem = new HostItem(host);
            items.add(hostItem);
        }

    }

    /**
     * A groupId of null or -1 selects the top level. For example, loadItems(5L) lists groups whose
     * parent is 5 and the hosts the adapter returns for group 5. loadItems(-1L) lists parentless
     * groups and the hosts from getItemsForBaseAdapter.
     */
    public final ArrayList loadItems(Long groupId) {
        // Both buffers are cleared so entries from a previous level do not leak into this one.
        groups.clear();
        hosts.clear();
        if (groupId != null && Intrinsics.areEqual(groupId, -1L) == false) {
            Iterable allChildGroups = groupDBAdapter.getItemsListByGroupId(groupId);
            Intrinsics.checkNotNull(allChildGroups);
            Iterable childGroups = allChildGroups;

            for (Object element : childGroups) {
                GroupDBModel child = (GroupDBModel) element;
                Long parentGroupId = child.getParentGroupId();
                // Keeps only the returned groups whose parent id equals groupId.
                if (Intrinsics.areEqual(parentGroupId, groupId)) {
                    groups.add(child);
                }
            }

            Iterable<HostDBModel> hostsInGroup = hostDBAdapter.getItemsListByGroupId(groupId);
            ArrayList result = new ArrayList();

            Iterable hostModels = hostsInGroup;
            Intrinsics.checkNotNull(hostModels);

            for (Object element : hostModels) {
                HostDBModel hostDBModel = (HostDBModel) element;
                // Each database row is re-read as a full host through the sync repository, and ids
                // that resolve to null are skipped.
                Host item = ServiceContainer.getInstance().getSyncRepository().getHostById(hostDBModel.getIdInDatabase());
                if (item != null) {
                    result.add(item);
                }
            }
            hosts.addAll(result);
        } else {
            Iterable notDeletedGroups = groupDBAdapter.getItemListWhichNotDeleted();
            Intrinsics.checkNotNull(notDeletedGroups);
            Iterable groupIt = notDeletedGroups;

            Iterator groupIterator = groupIt.iterator();
            while (groupIterator.hasNext()) {
                Object element = groupIterator.next();
                GroupDBModel groupDBModel = (GroupDBModel) element;
                // Only groups with no parent become top-level rows.
                if (groupDBModel.getParentGroupId() == null) {
                    groups.add(groupDBModel);
                }
            }
            List<Host> hostsWithoutGroups = hostDBAdapter.getItemsForBaseAdapter();
            hosts.addAll(hostsWithoutGroups);
        }
        return getItems();
    }

    /**
     * Rebuilds items from the current buffers on every call, so the result reflects the last
     * loadItems.
     */
    public ArrayList getItems() {
        buildSectionItems();
        return items;
    }

    private final GroupDBAdapter groupDBAdapter;
    private final HostsDBAdapter hostDBAdapter;

    private final ArrayList groups;
    private final ArrayList hosts;
    private final ArrayList items;

    public GroupedHostsLoader(GroupDBAdapter groupDBAdapter, HostsDBAdapter hostDBAdapter) {
        Intrinsics.checkNotNullParameter(groupDBAdapter, "groupDBAdapter");
        Intrinsics.checkNotNullParameter(hostDBAdapter, "hostDBAdapter");
        this.groupDBAdapter = groupDBAdapter;
        this.hostDBAdapter = hostDBAdapter;
        this.groups = new ArrayList();
        this.hosts = new ArrayList();
        this.items = new ArrayList();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final int size = 8;
    public static final Companion companion = new Companion(null);
}
