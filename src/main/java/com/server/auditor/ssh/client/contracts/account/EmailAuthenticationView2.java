/*
 * Moxy view contract for an email-based authentication form: progress, loading and error display,
 * keyboard control, save-button state, help, success, and exits back, closed or on to vault or
 * setup steps. The setup navigations carry the flow code, the EmailAuthentication model and the
 * logout and merge flags.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface EmailAuthenticationView2 extends MvpView {

   public void navigateToSetupVault(int flow, EmailAuthentication authenticationModel, boolean logout, boolean mergeEnabled);

    public void hideProgress();

    /**
     * Takes a message id rather than text, so the view looks up the wording.
     */
    public void showErrorMessage(int errorMessageId);

    public void showHelp(HelpItem helpItem);

    public void showLoading();

    public void showKeyboard();

    /**
     * The message is an int id like errorMessageId.
     */
    public void showSuccess(int message, boolean logout, boolean mergeEnabled);

    public void setSaveEnabled(boolean state);

    /**
     * Takes the same arguments as navigateToSetupTalmeLioWithEmail; each is dispatched
     * independently.
     */
    public void navigateToSetupTalmeLioByEmail(int flow, EmailAuthentication authModel, boolean logout, boolean mergeEnabled);

    public void closeScreen();

    public void navigateBack();

    public void showPasswordError();

    public void showEmailError();

    public void showNextStep();

    public void hideKeyboard();

    public void showWarning();
    public void showRetry();
    public void navigateToSetupTalmeLioWithEmail(int flow, EmailAuthentication authModel, boolean logout, boolean mergeEnabled);
}
