/*
 * Declares the calls a presenter can make on the sign-in chooser screen; there is no logic here,
 * and the implementing screen decides what each call does.
 */
package com.server.auditor.ssh.client.contracts.account;

import android.content.Intent;

import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication;

import moxy.MvpView;

/**
 * Moxy view contract for the sign-in chooser: email or a single sign-on provider, the progress of
 * a provider's sign-in and where it leads.
 */
public interface SignInChooserView extends MvpView {

    void initViews();

    void setMode(int mode);

    void showProgress();

    void hideProgress();

    void showLoading();

    void showSuccess();

    void showSigningIn();

    void onGoogleTokenReceived();

    /**
     * Takes the skip flag before the back flag, the reverse of restoreView, showChooserAfterReset
     * and showChooser, so callers must match these booleans by name rather than by position.
     */
    void proceedWithSignIn(int mode, FirebaseSingleSignOnAuthentication authentication, boolean showSkipButton, boolean showBackButton);

    /**
     * Same parameters in the same order as proceedWithSignIn; only the method chosen tells the
     * screen which way to go.
     */
    void proceedWithSetup(int mode, FirebaseSingleSignOnAuthentication authentication, boolean showSkipButton, boolean showBackButton);

    void showSignInCancelled();

    void showAuthCancelled();

    void showError(String error);

    void showWarning(String warning);

    void showMessage(String message);

    void restoreView(int mode, boolean showBackButton, boolean showSkipButton);

    void showChooserAfterReset(int mode, boolean showBackButton, boolean showSkipButton);

    void showChooser(int mode, boolean showBackButton, boolean showSkipButton);

    void refreshState();

    void handleIntent(Intent intent);
}
