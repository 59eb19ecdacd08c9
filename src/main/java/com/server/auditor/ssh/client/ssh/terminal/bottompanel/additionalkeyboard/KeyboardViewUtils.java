package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.widget.TextView;

/** Fills and clears the key views of the extra keyboard and of the shortcut editor. */
public final class KeyboardViewUtils {

    private KeyboardViewUtils() {
    }

    /** Clears the key's label, icon and state. */
    public static void resetKeyView(KeyTextView keyTextView) {
        keyTextView.setText("");
        keyTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        keyTextView.setTag(null);
        keyTextView.setState(KeyTextView.State.Initial);
    }

    /**
     * Shows the command on the key, in the named theme; an empty command leaves the key in its
     * initial state. The tag holds the key's position.
     */
    public static void bindKey(String themeName, KeyTextView keyTextView, String command, int position) {
        keyTextView.setText(command);
        keyTextView.setTag(position);
        keyTextView.setState(command.isEmpty() ? KeyTextView.State.Initial : KeyTextView.State.Filled);
    }

    public static void setKeyIcon(TextView textView, int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
