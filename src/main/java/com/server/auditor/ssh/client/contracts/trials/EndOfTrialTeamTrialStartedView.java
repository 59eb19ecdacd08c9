package com.server.auditor.ssh.client.contracts.trials;

import moxy.MvpView;

/**
 * Moxy view of the screen that confirms the team trial started when the personal trial ended.
 */
public interface EndOfTrialTeamTrialStartedView extends MvpView {

    void startAnimation();

    void onTrialGranted(int days);

    void onClose();
}
