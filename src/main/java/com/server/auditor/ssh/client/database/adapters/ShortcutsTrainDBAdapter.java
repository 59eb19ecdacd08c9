/*
 * Converts shortcut groups between rows of the shortcuts_train table and ShortcutsTrainDBModel
 * objects. putValues writes a group's commands as JSON array text next to a numeric order, and
 * createModel parses that text back into a String array. getGroups and getMinOrder both leave out
 * rows whose inherited status column equals STATUS_DELETED, so they agree on which groups count.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/** The stored shortcut groups; each row keeps its commands as a JSON array. */
public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public static final String TABLE_NAME = "shortcuts_train";
    public static final String COLUMN_COMMANDS = "commands";
    /**
     * REAL lets an order fall between two others, e.g. 1.5 between 1.0 and 2.0.
     */
    public static final String COLUMN_ORDER = "sort_order";

    public ShortcutsTrainDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        return COLUMN_COMMANDS + " TEXT, "
                + COLUMN_ORDER + " REAL NOT NULL DEFAULT 0";
    }

    @Override
    protected ShortcutsTrainDBModel createModel(Cursor cursor) {
        String[] commands;
        try {
            // Parses the text written by putValues; e.g. ["ls","df -h"] becomes a two-element
            // array in the same order.
            JSONArray array = new JSONArray(getString(cursor, COLUMN_COMMANDS));
            commands = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                commands[i] = array.getString(i);
            }
        } catch (JSONException e) {
            // Text that is not a valid JSON array gives a group with no commands instead of
            // failing the read.
            commands = new String[0];
        }
        // The order column is NOT NULL DEFAULT 0, so a row inserted without an order reads as 0.0.
        return new ShortcutsTrainDBModel(commands,
                cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_ORDER)));
    }

    @Override
    protected void putValues(ShortcutsTrainDBModel item, ContentValues values) {
        // A fresh array each call, so the stored text holds exactly the item's current commands in
        // their order.
        JSONArray array = new JSONArray();
        for (String command : item.getCommands()) {
            array.put(command);
        }
        values.put(COLUMN_COMMANDS, array.toString());
        values.put(COLUMN_ORDER, item.getOrder());
    }

    /** The groups not deleted, lowest order first. */
    public List<ShortcutsTrainDBModel> getGroups() {
        return query(COLUMN_STATUS + " != ?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)},
                COLUMN_ORDER);
    }

    /** The lowest order stored, 0 while there is no group. */
    public double getMinOrder() {
        try (Cursor cursor = getDatabase().rawQuery("SELECT MIN(" + COLUMN_ORDER + ") FROM " + TABLE_NAME
                + " WHERE " + COLUMN_STATUS + " != ?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)})) {
            // MIN over zero matching rows still returns one row holding NULL, hence the isNull
            // check; e.g. live orders 2.0 and -1.5 give -1.5, and no live rows give 0.0;
            // try-with-resources closes the cursor either way.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        }
    }
}
