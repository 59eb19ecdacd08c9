/*
 * Stores links between tags and hosts, one row per pair of local ids, and converts each row to and
 * from a TagHostDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    public static final String TABLE_NAME = "tag_hosts";
    public static final String COLUMN_TAG_ID = "tag_id";
    public static final String COLUMN_HOST_ID = "host_id";

    public TagHostDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // Both ids are NOT NULL with default 0, so an unset id reads back as 0.
        return COLUMN_TAG_ID + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_HOST_ID + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected TagHostDBModel createModel(Cursor cursor) {
        TagHostDBModel item = new TagHostDBModel();
        // Plain long getters suit these columns, since they never hold NULL.
        item.setTagId(getLong(cursor, COLUMN_TAG_ID));
        item.setHostId(getLong(cursor, COLUMN_HOST_ID));
        return item;
    }

    @Override
    protected void putValues(TagHostDBModel item, ContentValues values) {
        values.put(COLUMN_TAG_ID, item.getTagId());
        values.put(COLUMN_HOST_ID, item.getHostId());
    }
}
