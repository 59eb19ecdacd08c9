/*
 * Stores groups on top of the common columns: a title, a parent group id, ssh and telnet config
 * ids, and a credentials mode. Besides the inherited reads and writes, it lists a group's direct
 * child groups and checks whether a group's title clashes with a sibling's.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public static final String TABLE_NAME = "groups";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PARENT_GROUP_ID = "parent_group_id";
    public static final String COLUMN_SSH_CONFIG_ID = "ssh_config_id";
    public static final String COLUMN_TELNET_CONFIG_ID = "telnet_config_id";
    public static final String COLUMN_CREDENTIALS_MODE = "credentials_mode";

    public GroupDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_TITLE + " TEXT, " + COLUMN_PARENT_GROUP_ID + " INTEGER, " + COLUMN_SSH_CONFIG_ID
                + " INTEGER, " + COLUMN_TELNET_CONFIG_ID + " INTEGER, " + COLUMN_CREDENTIALS_MODE + " TEXT";
    }

    @Override
    protected GroupDBModel createModel(Cursor cursor) {
        // getLongOrNull keeps a NULL parent as null rather than 0, and
        // checkOnRepeatInNotDeletedItems tests exactly that to choose its IS NULL branch.
        GroupDBModel group = new GroupDBModel(getString(cursor, COLUMN_TITLE),
                getLongOrNull(cursor, COLUMN_PARENT_GROUP_ID));
        group.setSshConfigId(getLongOrNull(cursor, COLUMN_SSH_CONFIG_ID));
        group.setTelnetConfigId(getLongOrNull(cursor, COLUMN_TELNET_CONFIG_ID));
        group.setCredentialsMode(getString(cursor, COLUMN_CREDENTIALS_MODE));
        return group;
    }

    @Override
    protected void putValues(GroupDBModel item, ContentValues values) {
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_PARENT_GROUP_ID, item.getParentGroupId());
        values.put(COLUMN_SSH_CONFIG_ID, item.getSshConfigId());
        values.put(COLUMN_TELNET_CONFIG_ID, item.getTelnetConfigId());
        values.put(COLUMN_CREDENTIALS_MODE, item.getCredentialsMode());
    }

    /** The groups directly inside the given group that are not marked deleted. */
    public List<GroupDBModel> getItemsListByGroupId(long groupId) {
        // Only direct children are returned; deeper groups have another parent id. Rows come in
        // _id order.
        return query(COLUMN_PARENT_GROUP_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID);
    }

    /** True when another group that is not marked deleted has the same title under the same parent. */
    public boolean checkOnRepeatInNotDeletedItems(GroupDBModel group) {
        String deleted = String.valueOf(SyncableModel.STATUS_DELETED);
        // The group's own local id is excluded, so re-saving an unchanged group does not match
        // itself.
        String localId = String.valueOf(group.getIdInDatabase());
        String others = " AND " + COLUMN_ID + " != ? AND " + COLUMN_STATUS + " != ?";
        // A NULL parent needs IS NULL, because '= ?' never matches NULL in SQL.
        if (group.getParentGroupId() == null) {
            return count(COLUMN_TITLE + " = ? AND " + COLUMN_PARENT_GROUP_ID + " IS NULL" + others,
                    new String[]{String.valueOf(group.getTitle()), localId, deleted}) > 0;
        }
        // Example: group 5, titled Prod under parent 2, counts rows titled Prod with parent 2, an
        // _id other than 5 and a status other than deleted. One such row gives true.
        return count(COLUMN_TITLE + " = ? AND " + COLUMN_PARENT_GROUP_ID + " = ?" + others,
                new String[]{String.valueOf(group.getTitle()), String.valueOf(group.getParentGroupId()), localId,
                        deleted}) > 0;
    }
}
