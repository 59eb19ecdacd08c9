package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

/**
 * Moxy view contract for the two-factor code step of sign-in: the code field, the verify button
 * and the outcome of the login attempt made with the code.
 */
public interface TwoFactorCodeView extends MvpView {
    void setupViews();

    void initializeView();

    void showProgress();

    void hideProgress();

    void showCodeError(String error);

    void showDefaultAuthyError();

    void showEmptyCodeError();

    void setVerifyEnabled(boolean enabled);

    void resetCodeInput();

    void unlockInput();

    void showLoginError(LoginErrorContainer error);

    void showTwoFactor(EmailAuthentication emailAuthentication, String password);

    void openNextScreen();

    void navigateBack();
}
