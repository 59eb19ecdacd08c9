/*
 * Builds a Material dialog that can't be cancelled, whose body is a row holding a spinner and a
 * text label. The setMessage overrides only store the text; create builds the row from it and sets
 * the row as the dialog's view. The message must therefore be set before create.
 */
package app.lannovio;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A progress dialog: a spinner beside the message of the work in progress. It closes only when
 * the caller dismisses it.
 */
public final class CustomAlertDialogBuilder extends MaterialAlertDialogBuilder {
    /**
     * Kept here instead of being passed to the superclass, so the text appears beside the spinner
     * and not in the dialog's own message area.
     */
    private CharSequence message;

    public CustomAlertDialogBuilder(Context context) {
        super(context);
        setCancelable(false);
    }

    @NonNull
    @Override
    public CustomAlertDialogBuilder setMessage(@StringRes int messageId) {
        // The resource is read at once, so a later setMessage call replaces it.
        message = getContext().getText(messageId);
        return this;
    }

    @NonNull
    @Override
    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    @NonNull
    @Override
    public AlertDialog create() {
        Context context = getContext();
        // Converts 24 density-independent pixels to pixels; at a density of 2.75 this gives 66.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        // Only left padding, as the gap between the spinner and the text.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        // The view must be set before super.create, which builds the dialog from the builder's
        // settings.
        setView(layout);
        return super.create();
    }
}
