/*
 * Operations a lock-screen presenter calls on its view to show messages, switch input modes and
 * states, and display remaining time in seconds.
 */
package app.lock;

public interface LockScreenView {
    void showInfo(String str);
    void showDialog();
    void onResume();
    void setBiometricVisible(boolean z);
    void showRepeatPinCode();
    void startLockFlow();
    void showKeyboard();
    void hideKeyboard();
    void resetScreen();
    void setEnabledState(boolean z);
    void showPatternHint();
    void onPause();
    void onBackPressed2();
    void showProgress();
    void setLoadingState(boolean z);
    void setPatternVisible(boolean z);
    void showErrorMessage();
    void setRemainingTime(int seconds);
}
