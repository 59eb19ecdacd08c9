/*
 * Converts SSH keys between the ssh_keys table and SshKeyDBModel objects; each row holds a label,
 * passphrase, private and public key text, key type, biometric alias and creation time, all as
 * TEXT. getStorageKeysItemListView filters the live keys down to those with no biometric alias and
 * wraps each in an SshKeyItem for display.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.util.ArrayList;
import java.util.List;

import app.ssh.keys.SshKeyItem;

public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public static final String TABLE_NAME = "ssh_keys";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_PASSPHRASE = "passphrase";
    public static final String COLUMN_PRIVATE_KEY = "private_key";
    public static final String COLUMN_PUBLIC_KEY = "public_key";
    public static final String COLUMN_KEY_TYPE = "key_type";
    public static final String COLUMN_BIOMETRIC_ALIAS = "biometric_alias";
    public static final String COLUMN_CREATED_AT = "created_at";

    public SshKeyDBAdapter() {
        super(TABLE_NAME);
    }

    @Override
    protected String getColumnsDefinition() {
        // All seven columns are TEXT and nullable, so the creation time is kept as a string, not a
        // number.
        return COLUMN_LABEL + " TEXT, " + COLUMN_PASSPHRASE + " TEXT, " + COLUMN_PRIVATE_KEY + " TEXT, "
                + COLUMN_PUBLIC_KEY + " TEXT, " + COLUMN_KEY_TYPE + " TEXT, " + COLUMN_BIOMETRIC_ALIAS + " TEXT, "
                + COLUMN_CREATED_AT + " TEXT";
    }

    @Override
    protected SshKeyDBModel createModel(Cursor cursor) {
        // Arguments follow the model constructor's parameter order; swapping two columns here
        // would put one value in the other field with no error, since all are strings.
        return new SshKeyDBModel(getString(cursor, COLUMN_LABEL), getString(cursor, COLUMN_PASSPHRASE),
                getString(cursor, COLUMN_PRIVATE_KEY), getString(cursor, COLUMN_PUBLIC_KEY),
                getString(cursor, COLUMN_KEY_TYPE), getString(cursor, COLUMN_BIOMETRIC_ALIAS),
                getString(cursor, COLUMN_CREATED_AT));
    }

    @Override
    protected void putValues(SshKeyDBModel item, ContentValues values) {
        values.put(COLUMN_LABEL, item.getLabel());
        values.put(COLUMN_PASSPHRASE, item.getPassphrase());
        values.put(COLUMN_PRIVATE_KEY, item.getPrivateKey());
        values.put(COLUMN_PUBLIC_KEY, item.getPublicKey());
        values.put(COLUMN_KEY_TYPE, item.getKeyType());
        values.put(COLUMN_BIOMETRIC_ALIAS, item.getBiometricAlias());
        // The model's date-time value is what fills the created_at column.
        values.put(COLUMN_CREATED_AT, item.getDateTime());
    }

    /** Keys kept in the app's storage (not in the Android keystore) and not marked deleted, as list rows. */
    public List<SshKeyItem> getStorageKeysItemListView() {
        List<SshKeyItem> items = new ArrayList<>();
        // Filtering is done in Java over the live keys, not in SQL.
        for (SshKeyDBModel key : getItemListWhichNotDeleted()) {
            // A null alias and an empty alias both count as no alias, so either kind of key is
            // listed.
            if (key.getBiometricAlias() == null || key.getBiometricAlias().isEmpty()) {
                items.add(new SshKeyItem(key));
            }
        }
        return items;
    }
}
