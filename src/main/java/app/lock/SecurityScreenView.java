/*
 * Lifecycle and outcome callbacks for a security screen.
 */
package app.lock;

public interface SecurityScreenView {
    void close();
    void showWarning();
    void hideLoader();
    void onLockout();
    void onFailure();
    void showCancelDialog();
    void onDetached();
    void onAttached();
    void onStart();
}
