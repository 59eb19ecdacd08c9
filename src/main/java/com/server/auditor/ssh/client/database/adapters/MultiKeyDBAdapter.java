/*
 * Maps the multi_keys table, whose one extra column is a username, to MultiKeyDBModel. The base
 * adapter handles the common columns.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

/** The team multi-keys: the username each one signs in with. */
public class MultiKeyDBAdapter extends DbAdapterAbstract<MultiKeyDBModel> {

    public static final String TABLE_NAME = "multi_keys";
    public static final String COLUMN_USERNAME = "username";

    public MultiKeyDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_USERNAME + " TEXT";
    }

    @Override
    protected MultiKeyDBModel createModel(Cursor cursor) {
        MultiKeyDBModel model = new MultiKeyDBModel();
        // Only the username is read here; readModel sets the local and server ids, the status and
        // the other common fields after this returns.
        model.setUsername(getString(cursor, COLUMN_USERNAME));
        return model;
    }

    @Override
    protected void putValues(MultiKeyDBModel item, ContentValues values) {
        values.put(COLUMN_USERNAME, item.getUsername());
    }
}
