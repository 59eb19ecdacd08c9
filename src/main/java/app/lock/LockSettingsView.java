/*
 * View operations for lock settings: clearing PIN or lock, applying a checked selection, and
 * querying the current lock configuration.
 */
package app.lock;

import java.util.List;

public interface LockSettingsView {
    void clearPin();
    void setSecure(boolean z);
    void clearLock();
    boolean isSelectionValid(List list);
    void applySelection(List list);
    void setLockEnabled(boolean z);
    boolean isEnabled();
    boolean isBiometricEnabled();
    boolean isPinSet();
    boolean isPatternSet();
    boolean isLockedOut();
}
