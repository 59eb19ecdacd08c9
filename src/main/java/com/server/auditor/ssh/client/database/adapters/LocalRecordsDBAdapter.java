package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * A table of the account's local records that the app only empties (settings and their history,
 * public keys, the cache, the history and session logs, environment variables): the rows carry the
 * common columns and one text column.
 */
public class LocalRecordsDBAdapter extends DbAdapterAbstract<SyncableModel> {

    public static final String COLUMN_CONTENT = "content";

    public LocalRecordsDBAdapter(String tableName) {
        super(tableName);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_CONTENT + " TEXT";
    }

    @Override
    protected SyncableModel createModel(Cursor cursor) {
        return new SyncableModel() {
        };
    }

    @Override
    protected void putValues(SyncableModel item, ContentValues values) {
    }
}
