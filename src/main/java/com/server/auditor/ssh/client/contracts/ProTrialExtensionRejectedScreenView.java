package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that tells a Pro trial extension was rejected.
 */
public interface ProTrialExtensionRejectedScreenView extends MvpView {
    void showRejectedContent();
    void closeScreen();
    void closeAndNavigate();
    void showError();
}
