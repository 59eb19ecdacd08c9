/*
 * Operations a PIN screen presenter calls on its view: input and keyboard control, pattern
 * drawing, biometric and fingerprint toggles, attempts left, loading, errors, timer and closing.
 */
package app.lock;

import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

public interface PinScreenView {
    void setEnabled(boolean z);
    void clearInput();
    void showSettings();
    void setVibrationEnabled(boolean z);
    void setPatternEnabled(boolean z);
    void navigateBack();
    void setFingerprintEnabled(boolean z);
    void drawPattern(LockPatternView.DisplayMode displayMode);
    void hideKeyboard();
    void dismiss();
    void showForgotPinDialog();
    void showError();
    void setLoading(boolean z);
    void setPinVisible(boolean z);
    void closeScreen();
    void setAttemptsLeft(int i);
    void showMessage(String str);
    void setBiometricEnabled(boolean z);
    void showBiometricPrompt();
    void showSuccess();
    void showLockedState();
    void showKeyboard();
    void hideProgress();
    void showTimer();
}
