/*
 * Converts tags, which carry only a title, between the tags table and TagDBModel objects.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public static final String TABLE_NAME = "tags";
    public static final String COLUMN_TITLE = "title";

    public TagDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // The title is the only column this adapter adds to the inherited ones.
        return COLUMN_TITLE + " TEXT";
    }

    @Override
    protected TagDBModel createModel(Cursor cursor) {
        TagDBModel item = new TagDBModel();
        item.setTitle(getString(cursor, COLUMN_TITLE));
        return item;
    }

    @Override
    protected void putValues(TagDBModel item, ContentValues values) {
        values.put(COLUMN_TITLE, item.getTitle());
    }
}
