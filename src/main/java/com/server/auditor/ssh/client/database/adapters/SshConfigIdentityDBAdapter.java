/*
 * Stores links between SSH configs and identities, one row per pair of local ids, and converts
 * each row to and from a SshConfigIdentityDBModel. getItemsListBySshConfigId returns all live
 * links of a config sorted by local id, while findItemBySshConfigId returns just the first one it
 * matches.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SshConfigIdentityDBAdapter extends DbAdapterAbstract<SshConfigIdentityDBModel> {

    public static final String TABLE_NAME = "ssh_config_identities";
    public static final String COLUMN_SSH_CONFIG_ID = "ssh_config_id";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    public SshConfigIdentityDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Both ids are NOT NULL with default 0, so an unset id reads back as 0.
        return COLUMN_SSH_CONFIG_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IDENTITY_ID + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected SshConfigIdentityDBModel createModel(Cursor cursor) {
        SshConfigIdentityDBModel item = new SshConfigIdentityDBModel();
        item.setSshConfigId(getLong(cursor, COLUMN_SSH_CONFIG_ID));
        item.setIdentityId(getLong(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(SshConfigIdentityDBModel item, ContentValues values) {
        values.put(COLUMN_SSH_CONFIG_ID, item.getSshConfigId());
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }

    /** The links of the SSH config with this local id that are not marked deleted. */
    public List<SshConfigIdentityDBModel> getItemsListBySshConfigId(long id) {
        // Sorted by the inherited id column, so links come back in the order their rows were
        // added.
        return query(COLUMN_SSH_CONFIG_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(id), String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID);
    }

    /** The link of the Ssh config with this local id that is not marked deleted, or null. */
    public SshConfigIdentityDBModel findItemBySshConfigId(long configId) {
        // Unlike getItemsListBySshConfigId this gives one link; if a config has several live
        // links, which one comes back is left to the query.
        return first(COLUMN_SSH_CONFIG_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(configId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }
}
