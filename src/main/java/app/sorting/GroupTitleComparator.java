/*
 * Orders groups by title ignoring case, so "alpha" comes before "Beta"; compare just delegates to
 * compareByTitle.
 */
package app.sorting;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupTitleComparator implements Comparator<GroupDBModel> {

    public int compareByTitle(GroupDBModel group1, GroupDBModel group2) {
        return group1.getTitle().compareToIgnoreCase(group2.getTitle());
    }

    @Override
    public int compare(GroupDBModel group1, GroupDBModel group2) {
        return compareByTitle(group1, group2);
    }
}
