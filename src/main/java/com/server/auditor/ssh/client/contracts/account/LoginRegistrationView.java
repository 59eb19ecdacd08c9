/*
 * Moxy view contract for a combined login and registration screen. Its presenter reports errors
 * either as a login error container or as a plain string. It also toggles progress and the
 * keyboard, shows email authentication with an extra string, and switches to sign-up, login or
 * password reset.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer;
import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface LoginRegistrationView extends MvpView {
    void showLoginError(LoginErrorContainer errorContainer);
    void showEmailAuthentication(EmailAuthentication authentication, String additional);
    void showProgress();
    void hideProgress();
    void navigateToSignUp();
    void navigateToLogin();
    void showHelpItem(HelpItem help);
    void showKeyboard();
    void navigateToPasswordReset();
    void showError(String error);
}
