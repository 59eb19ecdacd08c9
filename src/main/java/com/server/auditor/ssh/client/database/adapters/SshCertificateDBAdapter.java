/*
 * Converts SSH certificates between the ssh_certificates table and SshCertificateDBModel objects;
 * each row holds the certificate material text and the local id of the SSH key it belongs to.
 * getCertificatesBySshKeyId lists the live certificates of one key, sorted by the inherited id
 * column.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.List;

public class SshCertificateDBAdapter extends DbAdapterAbstract<SshCertificateDBModel> {

    public static final String TABLE_NAME = "ssh_certificates";
    public static final String COLUMN_MATERIAL = "material";
    public static final String COLUMN_KEY_ID = "ssh_key_id";

    public SshCertificateDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // ssh_key_id is NOT NULL with no default, so an insert that lacks a key id fails the
        // constraint.
        return COLUMN_MATERIAL + " TEXT, " + COLUMN_KEY_ID + " INTEGER NOT NULL";
    }

    @Override
    protected SshCertificateDBModel createModel(Cursor cursor) {
        // The shared flag comes from an inherited column; putValues here does not write it.
        return new SshCertificateDBModel(getString(cursor, COLUMN_MATERIAL), getLong(cursor, COLUMN_KEY_ID),
                getBoolean(cursor, COLUMN_IS_SHARED));
    }

    @Override
    protected void putValues(SshCertificateDBModel item, ContentValues values) {
        values.put(COLUMN_MATERIAL, item.getMaterial());
        values.put(COLUMN_KEY_ID, item.getKeyId());
    }

    /** The certificates of the key with the given local id that are not marked deleted. */
    public List<SshCertificateDBModel> getCertificatesBySshKeyId(long sshKeyId) {
        // Sorting by local id keeps the result in insertion order of the rows.
        return query(COLUMN_KEY_ID + " = ? AND " + COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(sshKeyId), String.valueOf(SyncableModel.STATUS_DELETED)}, COLUMN_ID);
    }
}
