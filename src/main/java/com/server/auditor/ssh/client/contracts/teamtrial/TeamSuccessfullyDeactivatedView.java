package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction;

import moxy.MvpView;

/**
 * Moxy view of the screen that confirms the team was deactivated.
 */
public interface TeamSuccessfullyDeactivatedView extends MvpView {

    void showScreen(EndOfTeamTrialTargetAction teamTrialTargetAction);

    void finishActivity();
}
