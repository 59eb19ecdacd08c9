package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the screen shown to a team owner whose team subscription expired.
 */
public interface ExpiredTeamOwnerView extends MvpView {

    void showLoading();

    void showProgress();

    void openUrl(String url);

    void showErrorMessage();

    void showLogout(String username);
}
