/*
 * Locks and resets a lock, reporting its state and times.
 */
package app.lock;

public interface LockTimer {
    void lock();
    void reset();
    boolean isLocked();
    long getUnlockTime();
    long getLockTime();
}
