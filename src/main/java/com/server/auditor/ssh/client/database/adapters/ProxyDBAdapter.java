/*
 * Stores proxies on top of the common columns, each with a type, host, port and optional identity
 * id. They are mapped to and from ProxyDBModel field by field.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {

    public static final String TABLE_NAME = "proxies";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_IDENTITY_ID = "identity_id";

    public ProxyDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // port cannot be NULL and defaults to 0. identity_id may be NULL and is read with
        // getLongOrNull, so a proxy without an identity keeps null rather than 0.
        return COLUMN_TYPE + " TEXT, "
                + COLUMN_HOST + " TEXT, "
                + COLUMN_PORT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IDENTITY_ID + " INTEGER";
    }

    @Override
    protected ProxyDBModel createModel(Cursor cursor) {
        ProxyDBModel item = new ProxyDBModel();
        item.setType(getString(cursor, COLUMN_TYPE));
        item.setHost(getString(cursor, COLUMN_HOST));
        item.setPort(getInt(cursor, COLUMN_PORT));
        item.setIdentityId(getLongOrNull(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(ProxyDBModel item, ContentValues values) {
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_HOST, item.getHost());
        values.put(COLUMN_PORT, item.getPort());
        // A null identity id is stored as NULL, so reading it back gives null again.
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }
}
