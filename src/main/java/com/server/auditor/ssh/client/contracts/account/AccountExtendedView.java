/*
 * Declares the callbacks a Moxy presenter uses to drive an account screen: email authentication
 * prompts, loading and success states, fingerprint, email-sent and restore dialogs, password and
 * email errors, save enabling, unlock-with-password navigation and help target details. Show and
 * hide are separate calls for the fingerprint, email-sent, restore and target-details views, so
 * the caller has to send the matching hide itself.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface AccountExtendedView extends MvpView {
    void showEmailAuthentication(EmailAuthentication authenticationEmail, String authType);

    /**
     * Takes the target state, while hideLoading offers a call that only turns loading off.
     */
    void setLoading(boolean loading);

    void hideLoading();

    void showSuccess();

    void showBackNavigation();

    void showEmptyState();

    void showFingerprintDialog();

    void hideFingerprintDialog();

    void showEmailSent();

    void hideEmailSent();

    void setPasswordVisible(boolean visible);

    void showPasswordError(String error);

    void clearPassword();

    void showEmailError(String error);

    void showPasswordChangeDialog();

    void setSaveEnabled(boolean saveEnabled);

    void showRestoreDialog();

    void hideRestoreDialog();

    void showUnlockWithPassword(final int requestCode,
                                final AuthenticationModel authenticationModel,
                                final boolean enableFingerprint,
                                final boolean newPasswordValidation);

    void showTargetDetails(HelpItem helpItem);

    void showAuthenticationModel(AuthenticationModel model, String message);

    void hideTargetDetails(HelpItem helpItem);
}
