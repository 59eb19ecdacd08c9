/*
 * Wraps the system clock and returns the current time in epoch milliseconds.
 */
package app.sync2;

/** @noinspection unused*/
public final class TimeProvider {
    public long now() {
        return System.currentTimeMillis();
    }
}
