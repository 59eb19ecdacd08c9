/*
 * Stores links between shared SSH configs and identities, one row per pair of local ids, and
 * converts each row to and from a SharedSshConfigIdentityDBModel. findItemBySharedSshConfigId
 * returns the first live link of a config, while listAllKindItemsByIdentityId returns every link
 * of an identity, deleted rows included, sorted by local id.
 */
package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SharedSshConfigIdentityDBAdapter extends DbAdapterAbstract<SharedSshConfigIdentityDBModel> {

    public static final String TABLE_NAME = "shared_ssh_config_identities";
    public static final String COLUMN_SSH_CONFIG_ID = "ssh_config_id";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    public SharedSshConfigIdentityDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Both ids are NOT NULL with default 0, so an unset id reads back as 0.
        return COLUMN_SSH_CONFIG_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IDENTITY_ID + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected SharedSshConfigIdentityDBModel createModel(Cursor cursor) {
        SharedSshConfigIdentityDBModel item = new SharedSshConfigIdentityDBModel();
        item.setSshConfigId(getLong(cursor, COLUMN_SSH_CONFIG_ID));
        item.setIdentityId(getLong(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(SharedSshConfigIdentityDBModel item, ContentValues values) {
        values.put(COLUMN_SSH_CONFIG_ID, item.getSshConfigId());
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }

    /** The link of the SSH config with this local id that is not marked deleted, or null. */
    public SharedSshConfigIdentityDBModel findItemBySharedSshConfigId(long sshConfigId) {
        // If a config has several live links, which one comes back is left to the query.
        return first(COLUMN_SSH_CONFIG_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(sshConfigId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    /** Every link to the identity with this local id, whatever its status. */
    public List<SharedSshConfigIdentityDBModel> listAllKindItemsByIdentityId(long identityId) {
        // No status filter, so rows whose status is STATUS_DELETED are in the result too; a caller
        // that wants only live links must filter on its own.
        return query(COLUMN_IDENTITY_ID + " = ?", new String[]{String.valueOf(identityId)}, COLUMN_ID);
    }
}
