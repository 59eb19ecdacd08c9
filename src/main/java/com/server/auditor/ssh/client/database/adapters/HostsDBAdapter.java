/*
 * Stores hosts on top of the common columns: title, address, group, the ssh, telnet and local
 * config ids, OS type, interaction date and credentials mode. It also answers the per-group
 * questions the host lists ask: which hosts sit directly in a group, how many there are, and which
 * hosts are in no group. That last query returns full Host objects rather than the raw models.
 * Each is fetched one by one from the ServiceContainer's SyncRepository by the row's local id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

import app.di.ServiceContainer;

public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public static final String TABLE_NAME = "hosts";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_SSH_CONFIG_ID = "ssh_config_id";
    public static final String COLUMN_TELNET_CONFIG_ID = "telnet_config_id";
    public static final String COLUMN_LOCAL_CONFIG_ID = "local_config_id";
    public static final String COLUMN_OS_MODEL_TYPE = "os_model_type";
    public static final String COLUMN_INTERACTION_DATE = "interaction_date";
    public static final String COLUMN_CREDENTIALS_MODE = "credentials_mode";

    public HostsDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_TITLE + " TEXT, " + COLUMN_ADDRESS + " TEXT, " + COLUMN_GROUP_ID + " INTEGER, "
                + COLUMN_SSH_CONFIG_ID + " INTEGER, " + COLUMN_TELNET_CONFIG_ID + " INTEGER, "
                + COLUMN_LOCAL_CONFIG_ID + " INTEGER, "
                + COLUMN_OS_MODEL_TYPE + " TEXT, " + COLUMN_INTERACTION_DATE + " TEXT, "
                + COLUMN_CREDENTIALS_MODE + " TEXT";
    }

    @Override
    protected HostDBModel createModel(Cursor cursor) {
        // The group id goes through getLongOrNull, so a NULL group_id stays null on the model
        // rather than becoming 0.
        HostDBModel host = new HostDBModel(getString(cursor, COLUMN_TITLE), getString(cursor, COLUMN_ADDRESS),
                getLongOrNull(cursor, COLUMN_GROUP_ID));
        host.setSshConfigId(getLongOrNull(cursor, COLUMN_SSH_CONFIG_ID));
        host.setTelnetConfigId(getLongOrNull(cursor, COLUMN_TELNET_CONFIG_ID));
        host.setLocalConfigId(getLongOrNull(cursor, COLUMN_LOCAL_CONFIG_ID));
        host.setOsModelType(getString(cursor, COLUMN_OS_MODEL_TYPE));
        host.setInteractionDate(getString(cursor, COLUMN_INTERACTION_DATE));
        host.setCredentialsMode(getString(cursor, COLUMN_CREDENTIALS_MODE));
        return host;
    }

    @Override
    protected void putValues(HostDBModel item, ContentValues values) {
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_ADDRESS, item.getAddress());
        values.put(COLUMN_GROUP_ID, item.getGroupId());
        values.put(COLUMN_SSH_CONFIG_ID, item.getSshConfigId());
        values.put(COLUMN_TELNET_CONFIG_ID, item.getTelnetConfigId());
        values.put(COLUMN_LOCAL_CONFIG_ID, item.getLocalConfigId());
        values.put(COLUMN_OS_MODEL_TYPE, item.getOsModelType());
        values.put(COLUMN_INTERACTION_DATE, item.getInteractionDate());
        values.put(COLUMN_CREDENTIALS_MODE, item.getCredentialsMode());
    }

    /** The hosts directly in the given group that are not marked deleted. */
    public List<HostDBModel> getItemsListByGroupId(long groupId) {
        // Returns only hosts whose group_id equals groupId, so hosts in nested groups are not
        // included. Rows come in _id order.
        return query(COLUMN_GROUP_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID);
    }

    /** How many hosts directly in the given group are not marked deleted. */
    public int getItemsCountWhichNotDeleted(long groupId) {
        // Counted in SQL with COUNT(*) without loading any rows, using the same filter as
        // getItemsListByGroupId.
        return count(COLUMN_GROUP_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    /** The hosts outside any group that are not marked deleted, as the host lists show them. */
    public List<Host> getItemsForBaseAdapter() {
        List<Host> hosts = new ArrayList<>();
        // Being ungrouped means group_id IS NULL, which '= ?' could not express.
        for (HostDBModel model : query(COLUMN_GROUP_ID + " IS NULL AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID)) {
            // Makes one repository lookup per row. A host the repository cannot return is left
            // out, so the list can be shorter than the rows found, but it keeps their _id order.
            Host host = ServiceContainer.getInstance().getSyncRepository().getHostById(model.getIdInDatabase());
            if (host != null) {
                hosts.add(host);
            }
        }
        return hosts;
    }
}
