/*
 * Orders groups by ascending database id; the first id is boxed to Long so compareTo compares
 * numerically, and compare just delegates to compareById.
 */
package app.sorting;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupIdComparator implements Comparator<GroupDBModel> {

    public int compareById(GroupDBModel group1, GroupDBModel group2) {
            return Long.valueOf(group1.getIdInDatabase()).compareTo(group2.getIdInDatabase());
    }

    @Override
    public int compare(GroupDBModel group1, GroupDBModel group2) {
        return compareById(group1, group2);
    }
}
