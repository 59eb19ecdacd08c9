/*
 * Orders list items by identity: two groups compare by ascending database id, and two hosts use
 * HostSorting's recent-activity order. Any other pair, such as a group against a host, returns 0.
 */
package app.sorting;

import app.quaviria.ContainerItem;
import app.quaviria.GroupItem;
import app.quaviria.HostItem;
import app.hosts.sorting.HostSorting;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class ListItemIdComparator implements Comparator<ContainerItem> {

    private final int compareItemIds(GroupItem groupItem1, GroupItem groupItem2) {
        // Intrinsics.compare returns -1, 0 or 1 from a direct comparison, so large ids cannot
        // overflow as a subtraction would.
        return Intrinsics.compare(
                groupItem1.getGroup().getIdInDatabase(),
                groupItem2.getGroup().getIdInDatabase()
        );
    }

    public int compareItems(ContainerItem item1, ContainerItem item2) {
        if (item1 instanceof GroupItem && item2 instanceof GroupItem) {
                return compareItemIds((GroupItem) item1, (GroupItem) item2);
        } else return item1 instanceof HostItem && item2 instanceof HostItem ? HostSorting.Companion.byRecentActivity().compare(((HostItem) item1).getHost(), ((HostItem) item2).getHost()) : 0;
    }

    @Override
    public int compare(ContainerItem item1, ContainerItem item2) {
        return compareItems(item1, item2);
    }

}
