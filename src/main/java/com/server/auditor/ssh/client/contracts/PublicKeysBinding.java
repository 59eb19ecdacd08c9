package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract of the update screen (UpdateInfoPresenter).
 */
public interface PublicKeysBinding extends MvpView {
    void initView();
    void showUpdateAvailable();
    void showNoUpdate();
    void showUpdateSuccess();
    void closeScreen();
}
