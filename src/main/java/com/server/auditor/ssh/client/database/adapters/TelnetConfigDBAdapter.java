/*
 * Converts Telnet connection settings (port, charset, color scheme and identity id) between the
 * telnet_configs table and TelnetRemoteConfigDBModel objects. It uses the same column names as the
 * SSH config adapter for these settings, and createModel and putValues handle the same four
 * columns.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    public static final String TABLE_NAME = "telnet_configs";
    public static final String COLUMN_IDENTITY_ID = "identity_id";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_CHARSET = "charset";
    public static final String COLUMN_COLOR_SCHEME = "color_scheme";

    public TelnetConfigDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // All four columns are nullable, so a setting that is not given stays NULL.
        return COLUMN_PORT + " INTEGER, "
                + COLUMN_CHARSET + " TEXT, "
                + COLUMN_COLOR_SCHEME + " TEXT, "
                + COLUMN_IDENTITY_ID + " INTEGER";
    }

    @Override
    protected TelnetRemoteConfigDBModel createModel(Cursor cursor) {
        TelnetRemoteConfigDBModel item = new TelnetRemoteConfigDBModel();
        // The port and identity id are read with null-aware getters, so an unset value stays null
        // rather than 0.
        item.setPort(getIntOrNull(cursor, COLUMN_PORT));
        item.setCharset(getString(cursor, COLUMN_CHARSET));
        item.setColorScheme(getString(cursor, COLUMN_COLOR_SCHEME));
        item.setIdentityId(getLongOrNull(cursor, COLUMN_IDENTITY_ID));
        return item;
    }

    @Override
    protected void putValues(TelnetRemoteConfigDBModel item, ContentValues values) {
        // Values pass through as they are, so nulls in the model are written as SQL NULL.
        values.put(COLUMN_PORT, item.getPort());
        values.put(COLUMN_CHARSET, item.getCharset());
        values.put(COLUMN_COLOR_SCHEME, item.getColorScheme());
        values.put(COLUMN_IDENTITY_ID, item.getIdentityId());
    }
}
