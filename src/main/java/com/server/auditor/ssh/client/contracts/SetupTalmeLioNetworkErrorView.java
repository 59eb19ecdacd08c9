package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the network error step of the team vault setup.
 */
public interface SetupTalmeLioNetworkErrorView extends MvpView {

    void setupView();

    void showError();

    void hideError();
}
