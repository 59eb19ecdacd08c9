/*
 * Declares the calls a presenter can make on the sign-up chooser screen, covering dialogs,
 * messages, navigation with its flags, and the Google and Apple sign-in hooks; no logic lives
 * here.
 */
package com.server.auditor.ssh.client.contracts.account;

import android.content.Intent;

import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication;

import moxy.MvpView;

/**
 * Moxy view contract for the sign-up chooser: sign up with email or a provider (Google, Apple),
 * go to sign-in, or skip; the provider's sign-in progress and where it leads.
 */
public interface SignUpChooserView extends MvpView {

    void onSignUpStarted();

    void setBackButtonsVisible(boolean isChooser);

    void updateAiPromotion(int aiPromotion);

    void showProcessingDialog();

    void dismissProcessingDialog();

    void showThrottledMessage(int throttledSeconds);

    void showErrorSnackbar(String error);

    void showMessageSnackbar(String message);

    void showInternetAvailable();

    void showUnexpectedError();

    /**
     * navigateToSignUpPassword and navigateToEnterPassword have identical parameter lists, so only
     * the method chosen decides the destination.
     */
    void navigateToSignUpPassword(int openedFrom, FirebaseSingleSignOnAuthentication signUpData, boolean shouldPushAWSEvent, boolean openOnboarding);

    void navigateToEnterPassword(int openedFrom, FirebaseSingleSignOnAuthentication signUpData, boolean shouldPushAWSEvent, boolean openOnboarding);

    void navigateToEnterEmail(int openedFrom, boolean shouldPushAWSEvent, boolean openOnboarding);

    /**
     * Takes openOnboarding before shouldPushAWSEvent, while the other navigate methods take
     * shouldPushAWSEvent first; swapped booleans compile either way, so check the order at each
     * call site.
     */
    void navigateToSignIn(int openedFrom, boolean openOnboarding, boolean shouldPushAWSEvent);

    void onSignUpFinished();

    void finishActivity();

    void passGoogleResult(Intent intent);

    void loadGoogleAvatar();

    void signOutGoogle();

    void cancelGoogleSignIn();

    void openPrivacyPolicy();

    void openTermsOfService();

    void launchAppleSso();

    void rewindOnboarding();
}
