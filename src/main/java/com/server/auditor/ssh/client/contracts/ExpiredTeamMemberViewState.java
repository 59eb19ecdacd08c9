/*
 * Wraps each ExpiredTeamMemberView call in one shared Command class holding a lambda, records it
 * and hands it to every attached view. All commands share that class, so the state calls use
 * AddToEndSingleTagStrategy and each tag keeps its own newest call; showDismissed is one-time.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/**
 * Forwards each ExpiredTeamMemberView call to the attached views and records it; the title, the
 * message and the team name are replayed to a view that attaches later, dismissing runs once.
 */
public class ExpiredTeamMemberViewState extends MvpViewState<ExpiredTeamMemberView>
        implements ExpiredTeamMemberView {
    @Override
    public void setTitle(String title) {
        apply(new Command("setTitle", AddToEndSingleTagStrategy.class, view -> view.setTitle(title)));
    }

    @Override
    public void showLoaded() {
        apply(new Command("showLoaded", AddToEndSingleTagStrategy.class, ExpiredTeamMemberView::showLoaded));
    }

    @Override
    public void showMessage() {
        apply(new Command("showMessage", AddToEndSingleTagStrategy.class, ExpiredTeamMemberView::showMessage));
    }

    @Override
    public void showTeamName(String teamName) {
        apply(new Command("showTeamName", AddToEndSingleTagStrategy.class, view -> view.showTeamName(teamName)));
    }

    @Override
    public void showDismissed() {
        apply(new Command("showDismissed", OneExecutionStateStrategy.class, ExpiredTeamMemberView::showDismissed));
    }

    /**
     * Records the command first, then applies it to each attached view and finishes the strategy's
     * bookkeeping. With no view, the early return leaves a one-time command queued for the next
     * view.
     */
    private void apply(ViewCommand<ExpiredTeamMemberView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ExpiredTeamMemberView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The lambda runs both on live delivery and on replay, so it captures the arguments of the
     * call it was built for.
     */
    private static class Command extends ViewCommand<ExpiredTeamMemberView> {
        private final Consumer<ExpiredTeamMemberView> call;

        Command(String tag, Class<? extends StateStrategy> strategy, Consumer<ExpiredTeamMemberView> call) {
            super(tag, strategy);
            this.call = call;
        }

        @Override
        public void apply(ExpiredTeamMemberView mvpView) {
            call.accept(mvpView);
        }
    }
}
