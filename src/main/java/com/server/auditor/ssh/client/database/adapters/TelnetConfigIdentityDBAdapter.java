/*
 * Stores links between Telnet configs and identities, one row per pair of local ids, and converts
 * each row to and from a TelnetConfigIdentityDBModel. getItemsListByTelnetConfigId returns all
 * live links of a config sorted by local id, while findItemByTelnetConfigId returns just the first
 * one it matches.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class TelnetConfigIdentityDBAdapter extends DbAdapterAbstract<TelnetConfigIdentityDBModel> {

    public static final String TABLE_NAME = "telnet_config_identities";
    public static final String COLUMN_TELNET_CONFIG_ID = "telnet_config_id";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    public TelnetConfigIdentityDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Both ids are NOT NULL with default 0, so an unset id reads back as 0.
        return COLUMN_TELNET_CONFIG_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IDENTITY_ID + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected TelnetConfigIdentityDBModel createModel(Cursor cursor) {
        TelnetConfigIdentityDBModel item = new TelnetConfigIdentityDBModel();
        item.setTelnetConfigId(getLong(cursor, COLUMN_TELNET_CONFIG_ID));
        item.setIdentityId(getLong(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(TelnetConfigIdentityDBModel item, ContentValues values) {
        values.put(COLUMN_TELNET_CONFIG_ID, item.getTelnetConfigId());
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }

    /** The links of the Telnet config with this local id that are not marked deleted. */
    public List<TelnetConfigIdentityDBModel> getItemsListByTelnetConfigId(long id) {
        // Sorted by the inherited id column, so links come back in the order their rows were
        // added.
        return query(COLUMN_TELNET_CONFIG_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(id), String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID);
    }

    /** The link of the Telnet config with this local id that is not marked deleted, or null. */
    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(long configId) {
        // Gives one link only; if a config has several live links, which one comes back is left to
        // the query.
        return first(COLUMN_TELNET_CONFIG_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(configId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }
}
