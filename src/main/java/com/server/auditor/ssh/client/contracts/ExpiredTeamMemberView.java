package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the screen shown to a team member whose team subscription expired.
 */
public interface ExpiredTeamMemberView extends MvpView {

    void setTitle(String title);

    void showLoaded();

    void showMessage();

    void showTeamName(String teamName);

    void showDismissed();
}
