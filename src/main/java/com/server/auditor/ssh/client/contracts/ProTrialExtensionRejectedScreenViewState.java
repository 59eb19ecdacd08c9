/*
 * Passes the calls for the rejected trial extension screen to attached views and keeps a queue to
 * replay them. showRejectedContent, closeScreen, closeAndNavigate and showError each build their
 * command, hand it to viewCommands.beforeApply, call every attached view, and then call
 * afterApply. The rejected content is kept as state for replay, while the two exits and the error
 * are events delivered once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for ProTrialExtensionRejectedScreenView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class ProTrialExtensionRejectedScreenViewState extends MvpViewState<ProTrialExtensionRejectedScreenView> implements ProTrialExtensionRejectedScreenView {

    public class ShowRejectedContentCommand extends ViewCommand<ProTrialExtensionRejectedScreenView> {
        ShowRejectedContentCommand() {
            // A newer showRejectedContent replaces the older one in the queue, so replay shows the
            // content a single time.
            super("showRejectedContent", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionRejectedScreenView mvpView) {
            mvpView.showRejectedContent();
        }
    }

    public class CloseScreenCommand extends ViewCommand<ProTrialExtensionRejectedScreenView> {
        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionRejectedScreenView mvpView) {
            mvpView.closeScreen();
        }
    }

    public class CloseAndNavigateCommand extends ViewCommand<ProTrialExtensionRejectedScreenView> {
        CloseAndNavigateCommand() {
            // Delivered once and then removed, so a view recreated after navigation does not close
            // and navigate a second time.
            super("closeAndNavigate", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionRejectedScreenView mvpView) {
            mvpView.closeAndNavigate();
        }
    }

    public class ShowErrorCommand extends ViewCommand<ProTrialExtensionRejectedScreenView> {
        ShowErrorCommand() {
            // The error is delivered only once; a re-attached view does not repeat it.
            super("showError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionRejectedScreenView mvpView) {
            mvpView.showError();
        }
    }

    @Override
    public void showRejectedContent() {
        ShowRejectedContentCommand command = new ShowRejectedContentCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionRejectedScreenView view : views) {
            view.showRejectedContent();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);
        // A close requested while no view is attached stays in the queue, because the early return
        // skips afterApply.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionRejectedScreenView view : views) {
            view.closeScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closeAndNavigate() {
        CloseAndNavigateCommand command = new CloseAndNavigateCommand();
        viewCommands.beforeApply(command);
        // closeAndNavigate takes the same path: it is queued first, then delivered, then released.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionRejectedScreenView view : views) {
            view.closeAndNavigate();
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
        for (ProTrialExtensionRejectedScreenView view : views) {
            view.showError();
        }
        // Runs after every attached view has shown the error, which lets the one-execution
        // strategy drop it from the queue.
        viewCommands.afterApply(command);
    }
}
