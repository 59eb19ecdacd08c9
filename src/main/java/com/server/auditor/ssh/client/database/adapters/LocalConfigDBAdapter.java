/*
 * Keeps local configs in the local_configs table: a single local_path text on top of the common
 * columns. The path is set on a new model when read and taken from getLocalPath when written.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;

public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {

    public static final String TABLE_NAME = "local_configs";
    public static final String COLUMN_LOCAL_PATH = "local_path";

    public LocalConfigDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_LOCAL_PATH + " TEXT";
    }

    @Override
    protected LocalConfigDBModel createModel(Cursor cursor) {
        LocalConfigDBModel item = new LocalConfigDBModel();
        item.setLocalPath(getString(cursor, COLUMN_LOCAL_PATH));
        return item;
    }

    @Override
    protected void putValues(LocalConfigDBModel item, ContentValues values) {
        // Only the path is added here; toValues has already put the common columns before calling
        // this.
        values.put(COLUMN_LOCAL_PATH, item.getLocalPath());
    }
}
