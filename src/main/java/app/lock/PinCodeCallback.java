/*
 * Receives PIN code results: code sent, retries, timeout, remaining attempts.
 */
package app.lock;

public interface PinCodeCallback {
    void onCodeSent(String str);
    void onRetry(int attempts);
    void onTimeout(long lockTimeout);
    void onAttemptCount(int remainingAttempts);
}
