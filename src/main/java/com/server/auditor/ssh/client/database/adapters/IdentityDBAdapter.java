/*
 * Stores identities on top of the common columns, each with a title, a username, a password, an
 * optional SSH key id and a visibility flag. Each model is built through its five-argument
 * constructor.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;

public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public static final String TABLE_NAME = "identities";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_SSH_KEY_ID = "ssh_key_id";
    public static final String COLUMN_IS_VISIBLE = "is_visible";

    public IdentityDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_TITLE + " TEXT, " + COLUMN_USERNAME + " TEXT, " + COLUMN_PASSWORD + " TEXT, "
                + COLUMN_SSH_KEY_ID + " INTEGER, " + COLUMN_IS_VISIBLE + " INTEGER NOT NULL DEFAULT 0";
    }

    @Override
    protected IdentityDBModel createModel(Cursor cursor) {
        // ssh_key_id is read with getLongOrNull, so an identity without a key keeps null instead
        // of 0. The password column is read back exactly as it was written.
        return new IdentityDBModel(getString(cursor, COLUMN_TITLE), getString(cursor, COLUMN_USERNAME),
                getString(cursor, COLUMN_PASSWORD), getLongOrNull(cursor, COLUMN_SSH_KEY_ID),
                getBoolean(cursor, COLUMN_IS_VISIBLE));
    }

    @Override
    protected void putValues(IdentityDBModel item, ContentValues values) {
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_USERNAME, item.getUsername());
        values.put(COLUMN_PASSWORD, item.getPassword());
        values.put(COLUMN_SSH_KEY_ID, item.getSshKeyId());
        // is_visible is written as 1 or 0 and cannot be NULL; getBoolean reads any nonzero value
        // as true.
        values.put(COLUMN_IS_VISIBLE, item.isVisible() ? 1 : 0);
    }
}
