/*
 * Stores the chaining_hosts text for each host in the chain_hosts table, on top of the common
 * columns from DbAdapterAbstract. The text is written and read back unchanged; nothing here parses
 * it.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public static final String TABLE_NAME = "chain_hosts";
    public static final String COLUMN_HOST_ID = "host_id";
    public static final String COLUMN_CHAINING_HOSTS = "chaining_hosts";

    public ChainHostsDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // host_id cannot be NULL and defaults to 0. It is read with getLong, so the model always
        // gets a number.
        return COLUMN_HOST_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_CHAINING_HOSTS + " TEXT";
    }

    @Override
    protected ChainHostsDBModel createModel(Cursor cursor) {
        ChainHostsDBModel item = new ChainHostsDBModel();
        item.setHostId(getLong(cursor, COLUMN_HOST_ID));
        item.setChainigHosts(getString(cursor, COLUMN_CHAINING_HOSTS));
        return item;
    }

    @Override
    protected void putValues(ChainHostsDBModel item, ContentValues values) {
        values.put(COLUMN_HOST_ID, item.getHostId());
        values.put(COLUMN_CHAINING_HOSTS, item.getChainigHosts());
    }
}
