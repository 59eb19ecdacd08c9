package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

/**
 * Maps the main screen's hotkeys to actions: D toggles the drawer, N opens quick connect, A opens
 * the account, 1-9 select the screen at that position; any other hotkey is reported as other.
 */
public class KeyboardShortcutsHandler {

    public interface Callbacks {
        View findView(int id);

        String getStringResource(int resId);

        boolean toggleDrawer();

        void openQuickConnect();

        String openAccount();

        String selectScreen(int position);

        void onOtherHotkey();
    }

    /** Runs the action of the hotkey; true when the key was one of the handled hotkeys. */
    public boolean handle(Callbacks callbacks, KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            return callbacks.selectScreen(keyCode - KeyEvent.KEYCODE_1) != null;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_D:
                callbacks.toggleDrawer();
                return true;
            case KeyEvent.KEYCODE_N:
                callbacks.openQuickConnect();
                return true;
            case KeyEvent.KEYCODE_A:
                callbacks.openAccount();
                return true;
            default:
                callbacks.onOtherHotkey();
                return false;
        }
    }
}
