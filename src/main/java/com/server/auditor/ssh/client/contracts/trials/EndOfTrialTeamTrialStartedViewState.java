/*
 * Each method builds a nested command and hands it to apply, which registers it in viewCommands
 * and runs it on every attached view before afterApply. StartAnimationCommand and
 * OnTrialGrantedCommand use AddToEndSingleStrategy, so a view that attaches again gets the
 * animation start and the granted days once more. OnCloseCommand uses OneExecutionStateStrategy.
 */
package com.server.auditor.ssh.client.contracts.trials;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Forwards each EndOfTrialTeamTrialStartedView call to the attached views and records it; the
 * animation and the granted days are replayed to a view that attaches later, closing runs once.
 */
public class EndOfTrialTeamTrialStartedViewState extends MvpViewState<EndOfTrialTeamTrialStartedView>
        implements EndOfTrialTeamTrialStartedView {
    @Override
    public void startAnimation() {
        apply(new StartAnimationCommand());
    }

    @Override
    public void onTrialGranted(int days) {
        // For example, onTrialGranted(5) followed by onTrialGranted(7) leaves only the command
        // with 7 days, because the second replaces the first under the same tag.
        apply(new OnTrialGrantedCommand(days));
    }

    @Override
    public void onClose() {
        apply(new OnCloseCommand());
    }

    private void apply(ViewCommand<EndOfTrialTeamTrialStartedView> command) {
        viewCommands.beforeApply(command);
        // With no view attached the command is still registered, and skipping afterApply leaves
        // onClose queued to run once on the next attach.
        if (hasNotView()) {
            return;
        }
        for (EndOfTrialTeamTrialStartedView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }

    public class StartAnimationCommand extends ViewCommand<EndOfTrialTeamTrialStartedView> {
        StartAnimationCommand() {
            super("startAnimation", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EndOfTrialTeamTrialStartedView mvpView) {
            mvpView.startAnimation();
        }
    }

    public class OnTrialGrantedCommand extends ViewCommand<EndOfTrialTeamTrialStartedView> {
        /**
         * Kept so that the recorded command re-applies the same day count.
         */
        public final int days;

        OnTrialGrantedCommand(int days) {
            super("onTrialGranted", AddToEndSingleStrategy.class);
            this.days = days;
        }

        @Override
        public void apply(EndOfTrialTeamTrialStartedView mvpView) {
            mvpView.onTrialGranted(days);
        }
    }

    public class OnCloseCommand extends ViewCommand<EndOfTrialTeamTrialStartedView> {
        OnCloseCommand() {
            super("onClose", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EndOfTrialTeamTrialStartedView mvpView) {
            mvpView.onClose();
        }
    }
}
