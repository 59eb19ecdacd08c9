package app.lannovio;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.server.auditor.ssh.client.R;

/**
 * Prepares the dialogs about something going wrong: the confirmation of an action that can't be
 * undone, and the report of a failed request. The caller adds the buttons.
 */
public final class ErrorDialogBuilder {
    private final MaterialAlertDialogBuilder builder;

    public ErrorDialogBuilder(MaterialAlertDialogBuilder builder) {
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

    /** The report of a failed request, naming the server's status code when there is one. */
    public AlertDialog.Builder setError(Integer statusCode) {
        builder.setTitle(R.string.error_dialog_title);
        if (statusCode == null) {
            return builder.setMessage(R.string.error_dialog_message);
        }
        return builder.setMessage(builder.getContext().getString(R.string.error_dialog_message_with_code, statusCode));
    }

    /** The confirmation about the named item. */
    public AlertDialog.Builder setTitle(CharSequence title) {
        return build().setTitle(title);
    }
}
