package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public static final String TABLE_NAME = "pf_rules";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_LOCAL_PORT = "local_port";
    public static final String COLUMN_REMOTE_PORT = "remote_port";
    public static final String COLUMN_BOUND_ADDRESS = "bound_address";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_HOST_ID = "host_id";

    public PFRulesDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_TYPE + " TEXT, "
                + COLUMN_HOST + " TEXT, "
                + COLUMN_LOCAL_PORT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_REMOTE_PORT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_BOUND_ADDRESS + " TEXT, "
                + COLUMN_LABEL + " TEXT, "
                + COLUMN_HOST_ID + " INTEGER";
    }

    @Override
    protected RuleDBModel createModel(Cursor cursor) {
        RuleDBModel item = new RuleDBModel();
        item.setType(getString(cursor, COLUMN_TYPE));
        item.setHost(getString(cursor, COLUMN_HOST));
        item.setLocalPort(getInt(cursor, COLUMN_LOCAL_PORT));
        item.setRemotePort(getInt(cursor, COLUMN_REMOTE_PORT));
        item.setBoundAddress(getString(cursor, COLUMN_BOUND_ADDRESS));
        item.setLabel(getString(cursor, COLUMN_LABEL));
        item.setHostId(getLongOrNull(cursor, COLUMN_HOST_ID));
        return item;
    }

    @Override
    protected void putValues(RuleDBModel item, ContentValues values) {
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_HOST, item.getHost());
        values.put(COLUMN_LOCAL_PORT, item.getLocalPort());
        values.put(COLUMN_REMOTE_PORT, item.getRemotePort());
        values.put(COLUMN_BOUND_ADDRESS, item.getBoundAddress());
        values.put(COLUMN_LABEL, item.getLabel());
        values.put(COLUMN_HOST_ID, item.getHostId());
    }

    /** The rules of the host with this local id that are not marked deleted. */
    public List<RuleDBModel> getItemsListByHostId(long id) {
        return query(COLUMN_HOST_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(id), String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID);
    }
}
