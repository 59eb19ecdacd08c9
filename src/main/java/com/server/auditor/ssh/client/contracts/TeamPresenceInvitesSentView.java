package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the list of team invites already sent.
 */
public interface TeamPresenceInvitesSentView extends MvpView {

    void initView();

    void showSentInvites();
}
