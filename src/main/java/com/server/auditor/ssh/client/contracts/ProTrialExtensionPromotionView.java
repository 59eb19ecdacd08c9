package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that offers to extend the Pro trial.
 */
public interface ProTrialExtensionPromotionView extends MvpView {
    void showPromotionScreen();
    void showExtendedTrialSuccess();
    void closeScreen();
    void showTrialDismissed();
    void showError();
}
