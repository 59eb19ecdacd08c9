/*
 * Carries the presenter's calls for the trial extension offer to the attached views and remembers
 * them for views that attach later. Each of the five overridden methods creates the matching
 * nested command, passes it to viewCommands.beforeApply, calls every view in views directly, and
 * finishes with afterApply. Only showPromotionScreen is held as lasting state. The success,
 * dismissal, error and close calls are one-time events delivered a single time.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for ProTrialExtensionPromotionView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class ProTrialExtensionPromotionViewState extends MvpViewState<ProTrialExtensionPromotionView> implements ProTrialExtensionPromotionView {

    public class ShowPromotionScreenCommand extends ViewCommand<ProTrialExtensionPromotionView> {
        ShowPromotionScreenCommand() {
            // AddToEndSingleStrategy replaces any earlier showPromotionScreen in the queue, so
            // replay draws the offer once however often it was requested.
            super("showPromotionScreen", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionPromotionView mvpView) {
            mvpView.showPromotionScreen();
        }
    }

    public class ShowExtendedTrialSuccessCommand extends ViewCommand<ProTrialExtensionPromotionView> {
        ShowExtendedTrialSuccessCommand() {
            // OneExecutionStateStrategy keeps the success message only until a view has received
            // it, so recreating the view does not repeat it.
            super("showExtendedTrialSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionPromotionView mvpView) {
            mvpView.showExtendedTrialSuccess();
        }
    }

    public class CloseScreenCommand extends ViewCommand<ProTrialExtensionPromotionView> {
        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionPromotionView mvpView) {
            mvpView.closeScreen();
        }
    }

    public class ShowTrialDismissedCommand extends ViewCommand<ProTrialExtensionPromotionView> {
        ShowTrialDismissedCommand() {
            super("showTrialDismissed", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionPromotionView mvpView) {
            mvpView.showTrialDismissed();
        }
    }

    public class ShowErrorCommand extends ViewCommand<ProTrialExtensionPromotionView> {
        ShowErrorCommand() {
            // Errors are one-shot too: an error shown before a recreation is not shown again
            // afterwards.
            super("showError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionPromotionView mvpView) {
            mvpView.showError();
        }
    }

    @Override
    public void showPromotionScreen() {
        ShowPromotionScreenCommand command = new ShowPromotionScreenCommand();
        viewCommands.beforeApply(command);
        // When no view is attached, the method returns before afterApply. This leaves the command
        // queued, so the first view to attach still gets the offer.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionPromotionView view : views) {
            view.showPromotionScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showExtendedTrialSuccess() {
        ShowExtendedTrialSuccessCommand command = new ShowExtendedTrialSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionPromotionView view : views) {
            view.showExtendedTrialSuccess();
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
        for (ProTrialExtensionPromotionView view : views) {
            view.closeScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showTrialDismissed() {
        ShowTrialDismissedCommand command = new ShowTrialDismissedCommand();
        viewCommands.beforeApply(command);
        // A dismissal made while detached waits in the queue and reaches the next attached view
        // once.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionPromotionView view : views) {
            view.showTrialDismissed();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showError() {
        ShowErrorCommand command = new ShowErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionPromotionView view : views) {
            view.showError();
        }
        // afterApply is where a one-execution command leaves the queue; calling it only after the
        // loop means every attached view has seen the error first.
        viewCommands.afterApply(command);
    }
}
