package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the two-factor setup screen.
 */
public interface ConfigureTwoFactorAuthView extends MvpView {

    void showContent();
    void showAction(String action);
    void showErrorMessage();
    void finishAuthSetup();
    void close();
}
