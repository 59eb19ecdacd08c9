package app.lannovio;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

import app.dialogs.DialogBuilder;

/**
 * Prepares a dialog that asks the user to confirm an action that can't be undone; the caller adds
 * the buttons.
 */
public final class ErrorDialogBuilder {
    private final DialogBuilder builder;

    public ErrorDialogBuilder(DialogBuilder builder) {
        this.builder = builder;
    }

    /** The confirmation, which only a button closes. */
    public AlertDialog.Builder build() {
        return builder.setTitle(R.string.confirm_action_title)
                .setMessage(R.string.confirm_action_message)
                .setCancelable(false);
    }

    /** The confirmation, which back or a tap outside also closes. */
    public AlertDialog.Builder buildCancelable() {
        return build().setCancelable(true);
    }

    /** The confirmation about the named item. */
    public AlertDialog.Builder setTitle(CharSequence title) {
        return build().setTitle(title);
    }
}
