/*
 * Stores port forwarding rules and builds the items the rules list shows. Each rule has a type,
 * host, local and remote ports, bound address, label and the id of the host it goes through.
 * getItemsForBaseAdapter reads the rules not marked deleted and skips hidden ids. It looks up each
 * rule's host in the SyncRepository for its URI and marks a rule active when SessionManager lists
 * its id. It then formats a one-line summary with describe.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.di.ServiceContainer;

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
        // Both ports are NOT NULL with a default of 0 and are read with getInt, so a port never
        // set comes back as 0. host_id may be NULL.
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
        // host_id stays null for a rule with no host, and getItemsForBaseAdapter checks this
        // before any lookup.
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

    /**
     * The rules not marked deleted, as the rules list shows them, leaving out the ids in hiddenIds
     * (rules still waiting to connect). A rule whose forwarding session runs is active; its URI is
     * that of the host it forwards through.
     */
    public List<PFRuleViewItem> getItemsForBaseAdapter(List<Integer> hiddenIds) {
        // The running session ids are fetched once before the loop rather than once per rule.
        List<Integer> running = SessionManager.getInstance().getPFSessionsIds();
        List<PFRuleViewItem> items = new ArrayList<>();
        for (RuleDBModel rule : getItemListWhichNotDeleted()) {
            long id = rule.getIdInDatabase();
            // The long id is cast to int so that it boxes to Integer; a boxed Long would never
            // equal an element of these Integer lists.
            if (hiddenIds.contains((int) id)) {
                continue;
            }
            // No lookup is made when the rule has no host. The URI is then null, just as it is
            // when the repository returns no host.
            Host host = rule.getHostId() == null ? null
                    : ServiceContainer.getInstance().getSyncRepository().getHostById(rule.getHostId());
            items.add(new PFRuleViewItem(id, rule.getLabel(), rule.getHost(), describe(rule),
                    host == null ? null : host.getUri(), running.contains((int) id), rule.getEncryptedWith()));
        }
        return items;
    }

    /** "L 127.0.0.1:8080 -> example:80" for a local rule, R for remote, D (SOCKS) for dynamic. */
    private static String describe(RuleDBModel rule) {
        String type = rule.getType() == null ? "" : rule.getType();
        // A null or empty bound address is shown as 127.0.0.1.
        String bound = rule.getBoundAddress() == null || rule.getBoundAddress().isEmpty()
                ? "127.0.0.1" : rule.getBoundAddress();
        // A null type becomes empty. Any type that starts with neither Dynamic nor Remote,
        // including an empty one, is shown as L.
        if (type.startsWith("Dynamic")) {
            return String.format(Locale.ENGLISH, "D %s:%d", bound, rule.getLocalPort());
        }
        return String.format(Locale.ENGLISH, "%s %s:%d -> %s:%d", type.startsWith("Remote") ? "R" : "L",
                bound, rule.getLocalPort(), rule.getHost(), rule.getRemotePort());
    }
}
