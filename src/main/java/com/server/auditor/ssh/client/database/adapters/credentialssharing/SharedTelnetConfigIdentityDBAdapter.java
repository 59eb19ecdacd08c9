/*
 * Stores links between shared Telnet configs and identities, one row per pair of local ids, and
 * converts each row to and from a SharedTelnetConfigIdentityDBModel.
 * findItemBySharedTelnetConfigId returns the first live link of a config, while
 * listAllKindItemsByIdentityId returns every link of an identity, deleted rows included, sorted by
 * local id.
 */
package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SharedTelnetConfigIdentityDBAdapter extends DbAdapterAbstract<SharedTelnetConfigIdentityDBModel> {

    public static final String TABLE_NAME = "shared_telnet_config_identities";
    public static final String COLUMN_TELNET_CONFIG_ID = "telnet_config_id";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    public SharedTelnetConfigIdentityDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Both ids are NOT NULL with default 0, so an unset id reads back as 0.
        return COLUMN_TELNET_CONFIG_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IDENTITY_ID + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected SharedTelnetConfigIdentityDBModel createModel(Cursor cursor) {
        SharedTelnetConfigIdentityDBModel item = new SharedTelnetConfigIdentityDBModel();
        item.setTelnetConfigId(getLong(cursor, COLUMN_TELNET_CONFIG_ID));
        item.setIdentityId(getLong(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(SharedTelnetConfigIdentityDBModel item, ContentValues values) {
        values.put(COLUMN_TELNET_CONFIG_ID, item.getTelnetConfigId());
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }

    /** The link of the Telnet config with this local id that is not marked deleted, or null. */
    public SharedTelnetConfigIdentityDBModel findItemBySharedTelnetConfigId(long telnetConfigId) {
        // If a config has several live links, which one comes back is left to the query.
        return first(COLUMN_TELNET_CONFIG_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(telnetConfigId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    /** Every link to the identity with this local id, whatever its status. */
    public List<SharedTelnetConfigIdentityDBModel> listAllKindItemsByIdentityId(long identityId) {
        // No status filter, so rows whose status is STATUS_DELETED are in the result too; a caller
        // that wants only live links must filter on its own.
        return query(COLUMN_IDENTITY_ID + " = ?", new String[]{String.valueOf(identityId)}, COLUMN_ID);
    }
}
