/*
 * Maps one model type onto one SQLite table. A subclass supplies its own columns and their
 * conversion; this base adds the common columns, creates the table and runs every query. Reads go
 * through query, where readModel calls the subclass's createModel and then fills the common
 * fields. Writes go through toValues, which puts the common fields and then calls the subclass's
 * putValues. Rows with STATUS_DELETED stay in the table and are filtered out by the NotDeleted
 * queries, while the remove methods delete rows outright.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

import core.DatabaseManager;

/**
 * One table of the local database for one model. Every table has the local id, the id on the
 * server, the sync status, the update time, the vault the row is encrypted with, the shared flag
 * and the update-failed flag; a subclass adds its own columns.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_ON_SERVER = "id_on_server";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_ENCRYPTED_WITH = "encrypted_with";
    public static final String COLUMN_IS_SHARED = "is_shared";
    public static final String COLUMN_UPDATE_FAILED = "update_failed";

    /**
     * toValues leaves out _id, so an insert takes the next AUTOINCREMENT id and an update never
     * changes it. toValues does not write update_failed and readModel does not read it; only
     * markTableAsUpdateFailed changes it.
     */
    private static final String COMMON_COLUMNS = COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ID_ON_SERVER + " INTEGER NOT NULL DEFAULT -1, "
            + COLUMN_STATUS + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_UPDATED_AT + " TEXT, "
            + COLUMN_ENCRYPTED_WITH + " INTEGER, "
            + COLUMN_IS_SHARED + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_UPDATE_FAILED + " INTEGER NOT NULL DEFAULT 0";

    /**
     * Built once as literal SQL from STATUS_DELETED rather than as a bound argument.
     */
    private static final String NOT_DELETED = COLUMN_STATUS + " != " + SyncableModel.STATUS_DELETED;

    private final String tableName;

    protected DbAdapterAbstract(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /** The table's own columns, as in CREATE TABLE, after the common ones. */
    protected abstract String getColumnsDefinition();

    protected abstract T createModel(Cursor cursor);

    protected abstract void putValues(T item, ContentValues values);

    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table as it is, so columns added to
        // getColumnsDefinition later do not reach a table that was already created.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + COMMON_COLUMNS + ", "
                + getColumnsDefinition() + ")");
    }

    protected SQLiteDatabase getDatabase() {
        // Fetched from the DatabaseManager singleton on every call; the adapter keeps no database
        // of its own.
        return DatabaseManager.getInstance().getDatabase();
    }

    /** Rows matching the given WHERE clause (all rows for null), in insertion order. */
    public List<T> getItemList(String selection) {
        // No arguments are bound, so any values in the selection must already be written into the
        // clause.
        return query(selection, null, COLUMN_ID);
    }

    public List<T> getItemListWhichNotDeleted() {
        return query(NOT_DELETED, null, COLUMN_ID);
    }

    public int getItemsCountWhichNotDeleted() {
        return count(NOT_DELETED, null);
    }

    public T getItemByLocalId(long localId) {
        // The id is bound as text, and SQLite's INTEGER column affinity compares it as a number.
        // Returns null when no row has this id.
        return first(COLUMN_ID + " = ?", new String[]{String.valueOf(localId)});
    }

    public T getItemByRemoteId(long remoteId) {
        // Several rows can share a server id, for example every row still at the default -1; only
        // the one with the lowest _id is returned.
        return first(COLUMN_ID_ON_SERVER + " = ?", new String[]{String.valueOf(remoteId)});
    }

    /** Inserts the row and returns its local id, which is also set on the model. */
    public long add(T item) {
        // insertOrThrow raises SQLException on failure instead of returning -1, so the id set on
        // the model is a real row id.
        long id = getDatabase().insertOrThrow(tableName, null, toValues(item));
        item.setIdInDatabase(id);
        return id;
    }

    public int editByLocalId(long localId, T item) {
        // Rewrites every column except _id and update_failed, and returns the number of rows
        // changed: 0 when no row has localId.
        return getDatabase().update(tableName, toValues(item), COLUMN_ID + " = ?",
                new String[]{String.valueOf(localId)});
    }

    public int removeItemByLocalId(long localId) {
        return getDatabase().delete(tableName, COLUMN_ID + " = ?", new String[]{String.valueOf(localId)});
    }

    public int removeItemByRemoteId(long remoteId) {
        // Deletes every row with that server id. With remoteId -1, that is every row whose
        // id_on_server still holds the default.
        return getDatabase().delete(tableName, COLUMN_ID_ON_SERVER + " = ?",
                new String[]{String.valueOf(remoteId)});
    }

    /** Deletes the rows matching the given WHERE clause, every row for null. */
    public int remove(String selection) {
        return getDatabase().delete(tableName, selection, null);
    }

    /** Flags every row, so the next sync knows the table's last update did not reach the server. */
    public void markTableAsUpdateFailed(boolean failed) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UPDATE_FAILED, failed ? 1 : 0);
        // The null WHERE clause reaches all rows, including those marked deleted.
        getDatabase().update(tableName, values, null, null);
    }

    protected List<T> query(String selection, String[] args, String orderBy) {
        List<T> items = new ArrayList<>();
        // Null columns select the whole row, which readModel needs. try-with-resources closes the
        // cursor even if createModel throws; no match gives an empty list.
        try (Cursor cursor = getDatabase().query(tableName, null, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                items.add(readModel(cursor));
            }
        }
        return items;
    }

    protected T first(String selection, String[] args) {
        List<T> items = query(selection, args, COLUMN_ID);
        return items.isEmpty() ? null : items.get(0);
    }

    protected int count(String selection, String[] args) {
        try (Cursor cursor = getDatabase().query(tableName, new String[]{"COUNT(*)"}, selection, args,
                null, null, null)) {
            // COUNT(*) yields one row even for an empty table, so the 0 fallback only guards a
            // cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private T readModel(Cursor cursor) {
        // The subclass builds the model first and the common fields are set afterwards, so they
        // override anything createModel put in them.
        T item = createModel(cursor);
        item.setIdInDatabase(getLong(cursor, COLUMN_ID));
        item.setIdOnServer(getLong(cursor, COLUMN_ID_ON_SERVER));
        item.setStatus(getInt(cursor, COLUMN_STATUS));
        item.setUpdatedAtTime(getString(cursor, COLUMN_UPDATED_AT));
        item.setEncryptedWith(getLongOrNull(cursor, COLUMN_ENCRYPTED_WITH));
        item.setShared(getInt(cursor, COLUMN_IS_SHARED) != 0);
        return item;
    }

    private ContentValues toValues(T item) {
        ContentValues values = new ContentValues();
        // Common columns go in first and putValues last, so a subclass key with the same name
        // replaces the common value.
        values.put(COLUMN_ID_ON_SERVER, item.getIdOnServer());
        values.put(COLUMN_STATUS, item.getStatus());
        values.put(COLUMN_UPDATED_AT, item.getUpdatedAtTime());
        values.put(COLUMN_ENCRYPTED_WITH, item.getEncryptedWith());
        values.put(COLUMN_IS_SHARED, item.isShared() ? 1 : 0);
        putValues(item, values);
        return values;
    }

    protected static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow raises IllegalArgumentException when the column is missing, so a
        // table without it fails here rather than reading a wrong index.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected static Integer getIntOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static boolean getBoolean(Cursor cursor, String column) {
        return getInt(cursor, column) != 0;
    }

    protected static Long getLongOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
