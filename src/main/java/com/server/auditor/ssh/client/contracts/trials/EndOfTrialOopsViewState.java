/*
 * Each public method builds one of the three nested command classes and registers it in
 * viewCommands, and only when views are attached does it call the method on each view and run
 * afterApply. ShowFirstAttachCommand uses AddToEndSingleStrategy, so repeated showFirstAttach
 * calls leave a single entry to replay. ShowTrialEndedCommand and ShowUpgradeCommand use
 * OneExecutionStateStrategy and are dropped once they have run on attached views.
 */
package com.server.auditor.ssh.client.contracts.trials;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for EndOfTrialOopsView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class EndOfTrialOopsViewState extends MvpViewState<EndOfTrialOopsView> implements EndOfTrialOopsView {

    public class ShowFirstAttachCommand extends ViewCommand<EndOfTrialOopsView> {
        ShowFirstAttachCommand() {
            super("showFirstAttach", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EndOfTrialOopsView mvpView) {
            mvpView.showFirstAttach();
        }
    }

    public class ShowTrialEndedCommand extends ViewCommand<EndOfTrialOopsView> {
        ShowTrialEndedCommand() {
            super("showTrialEnded", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EndOfTrialOopsView mvpView) {
            mvpView.showTrialEnded();
        }
    }

    public class ShowUpgradeCommand extends ViewCommand<EndOfTrialOopsView> {
        ShowUpgradeCommand() {
            super("showUpgrade", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EndOfTrialOopsView mvpView) {
            mvpView.showUpgrade();
        }
    }

    @Override
    public void showFirstAttach() {
        ShowFirstAttachCommand command = new ShowFirstAttachCommand();
        // The command is registered before the view check, so with no view attached it stays in
        // viewCommands and is applied when a view attaches.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (EndOfTrialOopsView view : views) {
            view.showFirstAttach();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showTrialEnded() {
        ShowTrialEndedCommand command = new ShowTrialEndedCommand();
        // Skipping afterApply on the early return is what keeps this one-shot command queued. Once
        // it runs with a view present, afterApply removes it.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (EndOfTrialOopsView view : views) {
            view.showTrialEnded();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showUpgrade() {
        ShowUpgradeCommand command = new ShowUpgradeCommand();
        // Follows the same flow as showTrialEnded: the command stays queued if there is no view
        // and is removed after it runs.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (EndOfTrialOopsView view : views) {
            view.showUpgrade();
        }
        viewCommands.afterApply(command);
    }
}
