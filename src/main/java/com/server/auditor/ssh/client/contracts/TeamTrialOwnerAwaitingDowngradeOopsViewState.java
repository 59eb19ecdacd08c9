/*
 * Moxy view state for the oops screen of a team owner awaiting the downgrade. Each method wraps
 * its call in an anonymous ViewCommand and routes it through the private apply. Only
 * showInitialState is kept for replay, under AddToEndSingleStrategy. The two screen switches,
 * navigateBack and dismiss use OneExecutionStateStrategy, so each reaches a view once and is not
 * repeated when the view is recreated. A one-time command issued while no view is attached waits
 * in the queue until the next attach.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Forwards each TeamTrialOwnerAwaitingDowngradeOopsView call to the attached views and records it as a command, so a view that
 * attaches later gets the state replayed; one-time commands (navigation, messages) run once.
 */
public class TeamTrialOwnerAwaitingDowngradeOopsViewState extends MvpViewState<TeamTrialOwnerAwaitingDowngradeOopsView> implements TeamTrialOwnerAwaitingDowngradeOopsView {

    /**
     * This command is kept in the queue, so a view attached later is first put into its initial
     * state. A repeated call replaces the earlier one.
     */
    @Override
    public void showInitialState() {
        apply(new ViewCommand<TeamTrialOwnerAwaitingDowngradeOopsView>("showInitialState", AddToEndSingleStrategy.class) {
            @Override
            public void apply(TeamTrialOwnerAwaitingDowngradeOopsView mvpView) {
                mvpView.showInitialState();
            }
        });
    }

    /**
     * Runs once, because replaying it on recreation would open the team owner screen a second
     * time.
     */
    @Override
    public void showTeamOwnerScreen() {
        apply(new ViewCommand<TeamTrialOwnerAwaitingDowngradeOopsView>("showTeamOwnerScreen", OneExecutionStateStrategy.class) {
            @Override
            public void apply(TeamTrialOwnerAwaitingDowngradeOopsView mvpView) {
                mvpView.showTeamOwnerScreen();
            }
        });
    }

    @Override
    public void showAwaitingDowngradeScreen() {
        apply(new ViewCommand<TeamTrialOwnerAwaitingDowngradeOopsView>("showAwaitingDowngradeScreen", OneExecutionStateStrategy.class) {
            @Override
            public void apply(TeamTrialOwnerAwaitingDowngradeOopsView mvpView) {
                mvpView.showAwaitingDowngradeScreen();
            }
        });
    }

    @Override
    public void navigateBack() {
        apply(new ViewCommand<TeamTrialOwnerAwaitingDowngradeOopsView>("navigateBack", OneExecutionStateStrategy.class) {
            @Override
            public void apply(TeamTrialOwnerAwaitingDowngradeOopsView mvpView) {
                mvpView.navigateBack();
            }
        });
    }

    @Override
    public void dismiss() {
        apply(new ViewCommand<TeamTrialOwnerAwaitingDowngradeOopsView>("dismiss", OneExecutionStateStrategy.class) {
            @Override
            public void apply(TeamTrialOwnerAwaitingDowngradeOopsView mvpView) {
                mvpView.dismiss();
            }
        });
    }

    /**
     * Queues the command before delivery, and skips both delivery and afterApply when no view is
     * attached. afterApply is the step that drops a one-time command after the views have received
     * it.
     */
    private void apply(ViewCommand<TeamTrialOwnerAwaitingDowngradeOopsView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TeamTrialOwnerAwaitingDowngradeOopsView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
