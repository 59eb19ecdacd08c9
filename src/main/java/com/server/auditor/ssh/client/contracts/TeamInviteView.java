/*
 * Moxy view contract for inviting people to a team. It shows invite counts and member lists,
 * toggles the loading, progress and empty states, and enables the invite, submit and cancel
 * controls.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation;
import com.server.auditor.ssh.client.widget.ProgressButton;

import java.util.List;

import moxy.MvpView;

public interface TeamInviteView extends MvpView {

    void showInvitesCount(int currentInvites);

    void setInviteButtonEnabled(boolean isEnable);

    /**
     * Takes a raw List, so this contract fixes neither the element type nor the values of mode.
     */
    void showMemberList(int mode, List invitations, String searchQuery);

    void showTeamLoading();

    void hideTeamLoading();

    void setButtonState(ProgressButton.ButtonState buttonState);

    void setSubmitEnabled(boolean isEnable);

    void showInviteSent();

    void setProgressVisible(boolean isVisible);

    void showInviteError();

    void setCancelEnabled(boolean isEnable);
    /**
     * Like showMemberList, this takes a raw List and an int mode but no search query.
     */
    void showTeamMembers(List teamMembers, int mode);

    void showInvitation(TeamMemberInvitation invitation);

    void setEmptyVisible(boolean isVisible);
}
