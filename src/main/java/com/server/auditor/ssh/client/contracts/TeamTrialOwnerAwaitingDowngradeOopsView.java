package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the "oops" screen of a team owner awaiting the downgrade.
 */
public interface TeamTrialOwnerAwaitingDowngradeOopsView extends MvpView {

    void showInitialState();

    void showTeamOwnerScreen();

    void showAwaitingDowngradeScreen();

    void navigateBack();

    void dismiss();
}
