package com.server.auditor.ssh.client.contracts.team;

import moxy.MvpView;

/**
 * Moxy view of the promotion to set up the team vault.
 */
public interface TeamPresenceSetupTeamVaultPromotionView extends MvpView {

    void initView();

    void showPromotionStarted();

    void showPromotionConfirmed(int teamId, String requestId);
}
