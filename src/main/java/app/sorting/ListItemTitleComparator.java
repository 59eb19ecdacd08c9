/*
 * Orders list items alphabetically: two groups compare by title ignoring case through Kotlin's
 * StringsKt.compareTo, and two hosts use HostSorting's alias order. Any other pair, such as a
 * group against a host, returns 0.
 */
package app.sorting;

import app.quaviria.ContainerItem;
import app.quaviria.GroupItem;
import app.quaviria.HostItem;
import app.hosts.sorting.HostSorting;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class ListItemTitleComparator implements Comparator<ContainerItem> {

    private final int compareItemTitles(GroupItem groupItem1, GroupItem groupItem2) {
        String title1 = groupItem1.getGroup().getTitle();
        // Throws at once if a group title is null, rather than passing null into the
        // case-insensitive comparison.
        Intrinsics.checkNotNullExpressionValue(title1, "getTitle(...)");
        String title2 = groupItem2.getGroup().getTitle();
        Intrinsics.checkNotNullExpressionValue(title2, "getTitle(...)");
        return StringsKt.compareTo(title1, title2, true);
    }

    public int compareItems(ContainerItem item1, ContainerItem item2) {
        if (item1 instanceof GroupItem && item2 instanceof GroupItem) {
            return compareItemTitles((GroupItem) item1, (GroupItem) item2);
        } else return item1 instanceof HostItem && item2 instanceof HostItem ? HostSorting.Companion.byAlias().compare(((HostItem) item1).getHost(), ((HostItem) item2).getHost()) : 0;
    }

    @Override
    public int compare(ContainerItem item1, ContainerItem item2) {
        return compareItems(item1, item2);
    }

}
