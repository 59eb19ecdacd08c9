/*
 * Moxy view contract that a presenter calls to drive an authentication screen. It toggles the
 * login, registration, help and PIN panels, reports email and password errors, and moves between
 * steps.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.MvpView;

public interface AuthView extends MvpView {

    void showLoginForm();

    void showHelp(final HelpItem item);

    void hideLoginForm();

    void showRegistration();

    void hideRegistration();

    void showAuthentication(AuthenticationModel model);

    void showPasswordError(String errorMessage);

    void setLoginEnabled(boolean isEnable);

    void showLoadingState();

    void showSocialLogin();

    void showGoogleLogin();

    void showFacebookLogin();

    void showTwoFactorPrompt();

    void hideHelp(final HelpItem item);

    void showPinCode();

    void hidePinCode();

    void showEmailError(String errorMessage);

    void clearFields();

    /**
     * The step is a plain int with no range set here, so the presenter and the view must agree on
     * its values.
     */
    void showStep(int step);

    void showForgotPassword();

    void showToast(String message);
}
