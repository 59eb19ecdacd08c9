package com.server.auditor.ssh.client.contracts.account;

import moxy.MvpView;

/**
 * Moxy view contract for the log-out confirmation: a warning when biometric keys would be lost,
 * progress while signing out, then the sign-in screen.
 */
public interface ConfirmLogoutView extends MvpView {
    void initView();

    void showBiometricLogoutDialog();

    void showLoading();

    void hideLoading();

    void navigateToSignIn();

    void closeScreen();
}
