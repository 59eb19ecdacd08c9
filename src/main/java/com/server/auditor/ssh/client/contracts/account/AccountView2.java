/*
 * Moxy view contract for account form screens. Through it a presenter toggles loading and button
 * states, shows field-specific and general errors, opens dialogs and legal pages, and ends the
 * screen.
 */
package com.server.auditor.ssh.client.contracts.account;

import moxy.MvpView;

public interface AccountView2 extends MvpView {

    void setLoadingVisible(boolean isVisible);

    void showMessage(String msg);

    void hideKeyboard();

    void showSuccess();

    void clearFields();

    void setNextEnabled(boolean isEnabled);

    void showLoginError(String msg);

    void showEmailError(String msg);

    void setLoading(boolean show);

    void showPasswordError(String msg);

    /**
     * The code is a boxed Integer, so callers can pass null as well as a number.
     */
    void showErrorCode(Integer code);

    void showSupportDialog();

    void setSaveButtonEnabled(boolean isEnabled);

    void showCancelDialog();

    void showDiscardChangesDialog();

    void finishScreen();

    void showEmptyState();

    void resetForm();

    void setCheckboxChecked(boolean isChecked);

    /**
     * Sets one item's next-enabled and loading flags together in a single call.
     */
    void updateItemState(int itemId, boolean isNextEnabled, boolean isLoading);

    void hideProgress();

    void showTitleRes(int titleResId);

    void showPasswordFields();

    void showStatusMessage(int messageResId);

    void showTermsOfService();

    void showPrivacyPolicy();

    void showEnterpriseName(String enterpriseName);

    void hideEnterpriseName();

    void showRetryButton();

    void showBiometricPrompt();
}
