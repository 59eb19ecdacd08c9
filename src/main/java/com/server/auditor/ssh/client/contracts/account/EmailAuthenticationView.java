/*
 * Declares what a Moxy presenter can ask the email authentication screen to do. It covers the code
 * dialog with its result or error, progress and loading state, help, and the sign-up email step
 * with its input state, keyboard and navigation to the next setup screen. An EmailAuthentication
 * model and flow values are passed on to the dialogs and navigation targets.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface EmailAuthenticationView extends MvpView {

    /**
     * Takes the same parameter list as showEmailAuthenticationResult and
     * showEmailAuthenticationError, so one model and one pair of resend and cancel flags can be
     * handed to any of the three.
     */
    void showEmailAuthenticationDialog(
            int title,
            EmailAuthentication emailAuth,
            boolean isResendAction,
            boolean isCancelable);

    void showErrorMessage(int title);

    void showHelp(HelpItem helpItem);

    void showProgress();

    void hideProgress();

    void setLoading(boolean loading);

    void showEmailAuthenticationResult(
            int title,
            EmailAuthentication emailAuth,
            boolean isResendAction,
            boolean isCancelable);

    void onSuccess();

    void onFailure();

    void resendCode();

    void confirmEmail();

    void cancel();

    void close();

    void showEmailAuthenticationError(
            int title,
            EmailAuthentication emailAuth,
            boolean isResendAction,
            boolean isCancelable);

    // The sign-up email step: input state, the keyboard and where the checked email leads.

    void setSaveEnabled(boolean enabled);

    void showWarning();

    void showEmailError();

    void showLoading();

    void showNextStep();

    void showKeyboard();

    void hideKeyboard();

    /**
     * Takes isNewUser before canSkip, while the navigate methods below take emailAuth, then
     * canSkip, then isNewUser. Both flags are booleans, so swapped arguments still compile.
     */
    void showSuccess(int flowType, boolean isNewUser, boolean canSkip);

    void navigateToSetupVault(int flowType, EmailAuthentication emailAuth, boolean canSkip, boolean isNewUser);

    void navigateToSetupTalmeLioWithEmail(int flowType, EmailAuthentication emailAuth, boolean canSkip, boolean isNewUser);

    void navigateToSetupTalmeLioByEmail(int flowType, EmailAuthentication emailAuth, boolean canSkip, boolean isNewUser);

    void navigateBack();

    void closeScreen();
}
