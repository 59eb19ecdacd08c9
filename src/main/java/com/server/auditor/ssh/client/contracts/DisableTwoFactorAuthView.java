package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the screen that turns two-factor authentication off with a one-time code.
 */
public interface DisableTwoFactorAuthView extends MvpView {

    void initView();
    void showInitialState();
    void showCodeEntry();
    void setSubmitEnabled(boolean enabled);
    void showProgress();
    void hideProgress();
    void showTwoFactorDisabled();
    void showError(String message);
    void showDisableFailed();
    void showCodeError(int errorCode);
    void showCodeResent();
    void showNetworkError();
    void showAuthError();
    void showReauthRequired();
}
