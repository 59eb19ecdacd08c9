/*
 * Each method wraps its view call in one Command, a ViewCommand that holds the call as a Consumer,
 * and passes it to apply, which registers it and runs it on every attached view. startProgress and
 * completeProgress use AddToEndSingleStrategy under different tags, so both are kept, while the
 * other three use OneExecutionStateStrategy.
 */
package com.server.auditor.ssh.client.contracts.trials;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/**
 * Forwards each EndOfTrialProgressView call to the attached views and records it; the progress is
 * replayed to a view that attaches later, the navigation and closing run once.
 */
public class EndOfTrialProgressViewState extends MvpViewState<EndOfTrialProgressView>
        implements EndOfTrialProgressView {
    @Override
    public void startProgress() {
        apply(new Command("startProgress", AddToEndSingleStrategy.class, EndOfTrialProgressView::startProgress));
    }

    @Override
    public void completeProgress() {
        // For example, calling startProgress, then completeProgress, then startProgress leaves
        // completeProgress followed by startProgress in the queue, because a repeated tag moves to
        // the end.
        apply(new Command("completeProgress", AddToEndSingleStrategy.class, EndOfTrialProgressView::completeProgress));
    }

    @Override
    public void closeScreen() {
        apply(new Command("closeScreen", OneExecutionStateStrategy.class, EndOfTrialProgressView::closeScreen));
    }

    @Override
    public void showTrialStarted(Calendar grantedUntilCalendar) {
        // The lambda holds the caller's Calendar instance, so the view sees any change made to it
        // before the command runs.
        apply(new Command("showTrialStarted", OneExecutionStateStrategy.class, view -> view.showTrialStarted(grantedUntilCalendar)));
    }

    @Override
    public void showOopsScreen() {
        apply(new Command("showOopsScreen", OneExecutionStateStrategy.class, EndOfTrialProgressView::showOopsScreen));
    }

    private void apply(ViewCommand<EndOfTrialProgressView> command) {
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so a one-shot command issued with no view stays queued
        // until a view attaches.
        if (hasNotView()) {
            return;
        }
        for (EndOfTrialProgressView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }

    private static class Command extends ViewCommand<EndOfTrialProgressView> {
        private final java.util.function.Consumer<EndOfTrialProgressView> call;

        Command(String tag, Class<? extends StateStrategy> strategy,
                java.util.function.Consumer<EndOfTrialProgressView> call) {
            super(tag, strategy);
            this.call = call;
        }

        @Override
        public void apply(EndOfTrialProgressView mvpView) {
            call.accept(mvpView);
        }
    }
}
