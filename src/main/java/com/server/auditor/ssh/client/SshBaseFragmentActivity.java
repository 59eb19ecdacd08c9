package com.server.auditor.ssh.client;

import android.view.KeyEvent;

import com.server.auditor.ssh.client.navigation.TermiusBasicActivity;

/**
 * Base of the main screen: offers each key press to {@link #onHotkeyEvent} first, and a press the
 * subclass handles as a hotkey goes no further.
 */
public abstract class SshBaseFragmentActivity extends TermiusBasicActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && onHotkeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Handles a key press as a hotkey; true when it was consumed. */
    protected boolean onHotkeyEvent(KeyEvent event) {
        return false;
    }
}
