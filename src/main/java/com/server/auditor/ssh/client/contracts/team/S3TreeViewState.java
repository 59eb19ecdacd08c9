/*
 * Queues each team-screen call as a Moxy ViewCommand with AddToEndSingleStrategy, then applies it
 * to every attached view through one private apply helper. Each method builds its own anonymous
 * command class with its own name, so a repeated call replaces only that method's earlier command
 * and moves it to the end of the queue. A newly attached view is brought up to date from this
 * queue.
 */
package com.server.auditor.ssh.client.contracts.team;

import com.server.auditor.ssh.client.models.TeamUser;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Forwards each S3Tree (team screen) call to the attached views and records it as a command, so a
 * view that attaches later gets the same state.
 */
public class S3TreeViewState extends MvpViewState<S3Tree> implements S3Tree {

    @Override
    public void showLoading() {
        // showLoading and hideLoading are separate commands, so both can sit in the queue. For
        // example, after showLoading, hideLoading and showLoading the queue holds hideLoading then
        // showLoading, so a view attaching then ends up in the loading state.
        apply(new ViewCommand<S3Tree>("showLoading", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.showLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        apply(new ViewCommand<S3Tree>("hideLoading", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.hideLoading();
            }
        });
    }

    @Override
    public void setTeamTrialVisible(final boolean isVisible) {
        apply(new ViewCommand<S3Tree>("setTeamTrialVisible", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.setTeamTrialVisible(isVisible);
            }
        });
    }

    @Override
    public void setRegularViewVisible(final boolean isVisible) {
        apply(new ViewCommand<S3Tree>("setRegularViewVisible", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.setRegularViewVisible(isVisible);
            }
        });
    }

    @Override
    public void showOwnerUsername(final String username) {
        apply(new ViewCommand<S3Tree>("showOwnerUsername", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.showOwnerUsername(username);
            }
        });
    }

    @Override
    public void setTrialLimited(final boolean isTrialLimited) {
        apply(new ViewCommand<S3Tree>("setTrialLimited", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.setTrialLimited(isTrialLimited);
            }
        });
    }

    @Override
    public void showTeamUsers(final List<TeamUser> teamUsers) {
        apply(new ViewCommand<S3Tree>("showTeamUsers", AddToEndSingleStrategy.class) {
            @Override
            public void apply(S3Tree mvpView) {
                mvpView.showTeamUsers(teamUsers);
            }
        });
    }

    /**
     * beforeApply runs first so that the command is queued even when no view is attached. In that
     * case the method returns before afterApply, and the queued command waits for the next view.
     */
    private void apply(ViewCommand<S3Tree> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        // Every attached view receives the same command object. afterApply then runs once after
        // all views, not once per view.
        for (S3Tree view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
