/*
 * Converts snippets (title, command expression, close-after-run flag, optional package id and
 * script structure text) between rows of the snippets table and SnippetDBModel objects.
 * createModel and putValues handle the same five columns, so a change to one needs the matching
 * change in the other, and getDBItemByLabel looks up a live snippet by its exact title.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public static final String TABLE_NAME = "snippets";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_EXPRESSION = "expression";
    public static final String COLUMN_CLOSE_AFTER_RUN = "close_after_run";
    public static final String COLUMN_PACKAGE_ID = "package_id";
    public static final String COLUMN_SCRIPT_STRUCTURE = "script_structure";

    public SnippetDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // close_after_run holds 1 or 0 and defaults to 0; package_id has no NOT NULL, so a snippet
        // need not belong to a package.
        return COLUMN_TITLE + " TEXT, " + COLUMN_EXPRESSION + " TEXT, " + COLUMN_CLOSE_AFTER_RUN
                + " INTEGER NOT NULL DEFAULT 0, " + COLUMN_PACKAGE_ID + " INTEGER, " + COLUMN_SCRIPT_STRUCTURE + " TEXT";
    }

    @Override
    protected SnippetDBModel createModel(Cursor cursor) {
        SnippetDBModel snippet = new SnippetDBModel(getString(cursor, COLUMN_TITLE),
                getString(cursor, COLUMN_EXPRESSION), getBoolean(cursor, COLUMN_CLOSE_AFTER_RUN));
        // Read through the null-aware getter because package_id may hold NULL.
        snippet.setPackageId(getLongOrNull(cursor, COLUMN_PACKAGE_ID));
        snippet.setScriptStructure(getString(cursor, COLUMN_SCRIPT_STRUCTURE));
        return snippet;
    }

    @Override
    protected void putValues(SnippetDBModel item, ContentValues values) {
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_EXPRESSION, item.getExpression());
        // The boolean is stored as 1 or 0 to match the INTEGER column.
        values.put(COLUMN_CLOSE_AFTER_RUN, item.getCloseAfterRunDefault() ? 1 : 0);
        values.put(COLUMN_PACKAGE_ID, item.getPackageId());
        values.put(COLUMN_SCRIPT_STRUCTURE, item.getScriptStructure());
    }

    /** The snippet with this title that is not marked deleted, or null. */
    public SnippetDBModel getDBItemByLabel(String label) {
        // The title is bound as a parameter, so quotes in it need no escaping; rows whose status
        // is STATUS_DELETED are skipped even when their title matches.
        return first(COLUMN_TITLE + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{label, String.valueOf(SyncableModel.STATUS_DELETED)});
    }
}
