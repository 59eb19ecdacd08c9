package utils;

import android.view.KeyEvent;

/**
 * Tells the app's hotkeys apart from keys typed into a screen: a hotkey is pressed with Ctrl and
 * Shift held together, so plain Ctrl combinations still reach the terminal.
 */
public final class HotkeyUtils {

    private HotkeyUtils() {
    }

    public static boolean isHotkey(KeyEvent event) {
        return event != null && event.isCtrlPressed() && event.isShiftPressed();
    }
}
