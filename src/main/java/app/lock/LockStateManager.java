/*
 * Operations that store, check and reset a PIN and report lock, pattern, timeout and biometric
 * state.
 */
package app.lock;

public interface LockStateManager {
    void resetPin();
    boolean hasPin();
    void savePin(String str);
    void setLockRequired(boolean z);
    int getLength();
    boolean isTimedOut();
    boolean checkPin(String pin);
    void setPinEnabled(boolean enabled);
    boolean isPatternEnabled();
    void startLock();
    boolean isLockRequired();
    boolean isBiometricAvailable();
}
