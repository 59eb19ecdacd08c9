package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that requests a Pro trial extension while a progress line runs.
 */
public interface ProTrialExtensionView extends MvpView {
    void showProgressAnimation();
    void completeProgress();
    void onTrialExtended(Calendar extendedUntilDate);
    void showNotAllowedMessage();
    void navigateToRejectedScreen();
    void navigateToEndOfTrialScreen();
    void finishActivity();
}
