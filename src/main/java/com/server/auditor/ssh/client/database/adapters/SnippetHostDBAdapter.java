/*
 * Stores links between snippets and hosts, one row per pair of local ids, and converts each row to
 * and from a SnippetHostDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public static final String TABLE_NAME = "snippet_hosts";
    public static final String COLUMN_SNIPPET_ID = "snippet_id";
    public static final String COLUMN_HOST_ID = "host_id";

    public SnippetHostDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Both ids are NOT NULL with default 0, so a row inserted without an id holds 0 rather
        // than NULL.
        return COLUMN_SNIPPET_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_HOST_ID + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected SnippetHostDBModel createModel(Cursor cursor) {
        SnippetHostDBModel item = new SnippetHostDBModel();
        // Read with the plain long getter, which fits columns that cannot hold NULL.
        item.setSnippetId(getLong(cursor, COLUMN_SNIPPET_ID));
        item.setHostId(getLong(cursor, COLUMN_HOST_ID));
        return item;
    }

    @Override
    protected void putValues(SnippetHostDBModel item, ContentValues values) {
        values.put(COLUMN_SNIPPET_ID, item.getSnippetId());
        values.put(COLUMN_HOST_ID, item.getHostId());
    }
}
