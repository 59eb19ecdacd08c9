package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Forwards each TeamPresenceInvitesSentView call to the attached views and records it as a command, so a view that
 * attaches later gets the state replayed; one-time commands (navigation, messages) run once.
 */
public class TeamPresenceInvitesSentViewState extends MvpViewState<TeamPresenceInvitesSentView> implements TeamPresenceInvitesSentView {

    @Override
    public void initView() {
        apply(new ViewCommand<TeamPresenceInvitesSentView>("initView", AddToEndSingleStrategy.class) {
            @Override
            public void apply(TeamPresenceInvitesSentView mvpView) {
                mvpView.initView();
            }
        });
    }

    @Override
    public void showSentInvites() {
        apply(new ViewCommand<TeamPresenceInvitesSentView>("showSentInvites", AddToEndSingleStrategy.class) {
            @Override
            public void apply(TeamPresenceInvitesSentView mvpView) {
                mvpView.showSentInvites();
            }
        });
    }

    private void apply(ViewCommand<TeamPresenceInvitesSentView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TeamPresenceInvitesSentView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
