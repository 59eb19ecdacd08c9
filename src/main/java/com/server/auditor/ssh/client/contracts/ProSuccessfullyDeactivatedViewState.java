/*
 * Relays the two calls of the Pro deactivation confirmation screen to attached views through
 * Moxy's command queue. observeEvents and closeScreen each build their command, register it with
 * viewCommands.beforeApply, call every attached view directly, and then report it through
 * afterApply. The nested command classes decide, by strategy, how long each command stays queued.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for ProSuccessfullyDeactivatedView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class ProSuccessfullyDeactivatedViewState extends MvpViewState<ProSuccessfullyDeactivatedView> implements ProSuccessfullyDeactivatedView {

    public class ObserveEventsCommand extends ViewCommand<ProSuccessfullyDeactivatedView> {
        ObserveEventsCommand() {
            // Only the newest observeEvents is kept, so a re-attached view starts observing once.
            super("observeEvents", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProSuccessfullyDeactivatedView mvpView) {
            mvpView.observeEvents();
        }
    }

    public class CloseScreenCommand extends ViewCommand<ProSuccessfullyDeactivatedView> {
        CloseScreenCommand() {
            // A close is delivered once and then dropped, so a recreated view is not closed again.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProSuccessfullyDeactivatedView mvpView) {
            mvpView.closeScreen();
        }
    }

    @Override
    public void observeEvents() {
        ObserveEventsCommand command = new ObserveEventsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProSuccessfullyDeactivatedView view : views) {
            view.observeEvents();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);
        // Without a view, afterApply is skipped and the close stays queued until a view attaches.
        if (hasNotView()) {
            return;
        }
        for (ProSuccessfullyDeactivatedView view : views) {
            view.closeScreen();
        }
        viewCommands.afterApply(command);
    }
}
