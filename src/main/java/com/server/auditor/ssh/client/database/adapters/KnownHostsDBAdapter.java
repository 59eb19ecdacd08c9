/*
 * Stores known hosts as a hostname paired with its public key text, on top of the common columns.
 * It turns the rows not marked deleted into KnownHost items for display.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.List;

public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public static final String TABLE_NAME = "known_hosts";
    public static final String COLUMN_HOSTNAME = "hostname";
    public static final String COLUMN_PUBLIC_KEY = "public_key";

    public KnownHostsDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_HOSTNAME + " TEXT, "
                + COLUMN_PUBLIC_KEY + " TEXT";
    }

    @Override
    protected KnownHostsDBModel createModel(Cursor cursor) {
        KnownHostsDBModel item = new KnownHostsDBModel();
        item.setHostname(getString(cursor, COLUMN_HOSTNAME));
        item.setPublicKey(getString(cursor, COLUMN_PUBLIC_KEY));
        return item;
    }

    @Override
    protected void putValues(KnownHostsDBModel item, ContentValues values) {
        values.put(COLUMN_HOSTNAME, item.getHostname());
        values.put(COLUMN_PUBLIC_KEY, item.getPublicKey());
    }

    /** The known hosts not marked deleted, as the list shows them. */
    public List<KnownHost> getKnownHostsItems() {
        List<KnownHost> items = new ArrayList<>();
        // Rows come from getItemListWhichNotDeleted in _id order, and each model is wrapped in its
        // own KnownHost. The result has one item per row and is empty when there are none.
        for (KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            items.add(new KnownHost(model));
        }
        return items;
    }
}
