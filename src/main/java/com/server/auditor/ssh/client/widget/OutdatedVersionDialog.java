package com.server.auditor.ssh.client.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Tells the user that the server no longer accepts this version of the app and it must be updated.
 */
public class OutdatedVersionDialog {

    private final Context context;

    public OutdatedVersionDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.outdated_version_title)
                .setMessage(R.string.outdated_version_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
