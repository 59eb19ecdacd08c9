package com.server.auditor.ssh.client.navigation;

/**
 * Events of the keyboard shortcuts, posted to the screen that is shown.
 */
public final class HotkeyEvents {

    private HotkeyEvents() {
    }

    /** The "new item" shortcut: the shown list creates a new entry of its kind. */
    public static final class NewItemEvent {
    }
}
