/*
 * Keeps completion texts in the completions table. The one TEXT column beyond the common ones is
 * written from getText and passed to the model's constructor on read.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.CompletionDBModel;

public class CompletionDBAdapter extends DbAdapterAbstract<CompletionDBModel> {

    public static final String TABLE_NAME = "completions";
    public static final String COLUMN_TEXT = "text";

    public CompletionDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_TEXT + " TEXT";
    }

    @Override
    protected CompletionDBModel createModel(Cursor cursor) {
        // Only the text is set here; readModel fills in the local id, server id, status and the
        // other common fields afterwards.
        return new CompletionDBModel(getString(cursor, COLUMN_TEXT));
    }

    @Override
    protected void putValues(CompletionDBModel item, ContentValues values) {
        values.put(COLUMN_TEXT, item.getText());
    }
}
