/*
 * Forwards the calls of the screen that confirms a longer Pro trial to attached views and queues
 * them for later ones. Each overridden method builds its nested command, registers it with
 * viewCommands.beforeApply, calls every attached view when there is one, and then calls
 * afterApply. The extended-until date is kept as state, while the confetti and the close run once.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for ProTrialSuccessfullyExtendedView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class ProTrialSuccessfullyExtendedViewState extends MvpViewState<ProTrialSuccessfullyExtendedView> implements ProTrialSuccessfullyExtendedView {

    public class OnExtendedUntilDateChangedCommand extends ViewCommand<ProTrialSuccessfullyExtendedView> {
        /**
         * The date given to onExtendedUntilDateChanged, kept so that replay hands the same
         * Calendar to a view that attaches later.
         */
        public final Calendar extendedUntilDate;

        OnExtendedUntilDateChangedCommand(Calendar extendedUntilDate) {
            // A newer date replaces the older command in the queue, so a recreated view shows only
            // the latest date.
            super("onExtendedUntilDateChanged", AddToEndSingleStrategy.class);
            this.extendedUntilDate = extendedUntilDate;
        }

        @Override
        public void apply(ProTrialSuccessfullyExtendedView mvpView) {
            mvpView.onExtendedUntilDateChanged(extendedUntilDate);
        }
    }

    public class StartConfettiAnimationCommand extends ViewCommand<ProTrialSuccessfullyExtendedView> {
        StartConfettiAnimationCommand() {
            // The confetti plays once; a view recreated afterwards does not start it again.
            super("startConfettiAnimation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialSuccessfullyExtendedView mvpView) {
            mvpView.startConfettiAnimation();
        }
    }

    public class CloseScreenCommand extends ViewCommand<ProTrialSuccessfullyExtendedView> {
        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialSuccessfullyExtendedView mvpView) {
            mvpView.closeScreen();
        }
    }

    @Override
    public void onExtendedUntilDateChanged(Calendar extendedUntilDate) {
        OnExtendedUntilDateChangedCommand command = new OnExtendedUntilDateChangedCommand(extendedUntilDate);
        viewCommands.beforeApply(command);
        // Without a view, the date command is only queued, and the first view to attach receives
        // it from the queue.
        if (hasNotView()) {
            return;
        }
        for (ProTrialSuccessfullyExtendedView view : views) {
            view.onExtendedUntilDateChanged(extendedUntilDate);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void startConfettiAnimation() {
        StartConfettiAnimationCommand command = new StartConfettiAnimationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialSuccessfullyExtendedView view : views) {
            view.startConfettiAnimation();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialSuccessfullyExtendedView view : views) {
            view.closeScreen();
        }
        // Drops the close from the queue once all attached views have run it.
        viewCommands.afterApply(command);
    }
}
