/*
 * Converts snippet packages, which carry only a label, between the snippet_packages table and
 * SnippetPackageDBModel objects.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

public class SnippetPackageDBAdapter extends DbAdapterAbstract<SnippetPackageDBModel> {

    public static final String TABLE_NAME = "snippet_packages";
    public static final String COLUMN_LABEL = "label";

    public SnippetPackageDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // The label is the only column this adapter adds to the inherited ones.
        return COLUMN_LABEL + " TEXT";
    }

    @Override
    protected SnippetPackageDBModel createModel(Cursor cursor) {
        SnippetPackageDBModel item = new SnippetPackageDBModel();
        item.setLabel(getString(cursor, COLUMN_LABEL));
        return item;
    }

    @Override
    protected void putValues(SnippetPackageDBModel item, ContentValues values) {
        values.put(COLUMN_LABEL, item.getLabel());
    }
}
