package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the internal error step of the team vault setup.
 */
public interface SetupTalmeLioInternalErrorView extends MvpView {

    void setupView();

    void showError();

    void hideError();
}
