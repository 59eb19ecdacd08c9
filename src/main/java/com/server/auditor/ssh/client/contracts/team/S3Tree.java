package com.server.auditor.ssh.client.contracts.team;

import com.server.auditor.ssh.client.models.TeamUser;

import java.util.List;

import moxy.MvpView;

/**
 * Moxy view of the team screen: the members, the owner's name and the team trial's limits.
 */
public interface S3Tree extends MvpView {

    void showLoading();

    void hideLoading();

    void setTeamTrialVisible(boolean isVisible);

    void setRegularViewVisible(boolean isVisible);

    void showOwnerUsername(String username);

    void setTrialLimited(boolean isTrialLimited);

    void showTeamUsers(List<TeamUser> teamUsers);
}
