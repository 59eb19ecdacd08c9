/*
 * Moxy view state for the internal error step of the team vault setup. Each of the three methods
 * wraps its call in its own anonymous ViewCommand under AddToEndSingleStrategy and passes it to
 * the private apply. Because every method declares a separate anonymous class, a repeated call
 * drops the earlier command of that method from the queue and appends the new one, so a view that
 * attaches later receives at most one of each, in the order of their latest calls.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Forwards each SetupTalmeLioInternalErrorView call to the attached views and records it as a command, so a view that
 * attaches later gets the state replayed; one-time commands (navigation, messages) run once.
 */
public class SetupTalmeLioInternalErrorViewState extends MvpViewState<SetupTalmeLioInternalErrorView> implements SetupTalmeLioInternalErrorView {

    @Override
    public void setupView() {
        apply(new ViewCommand<SetupTalmeLioInternalErrorView>("setupView", AddToEndSingleStrategy.class) {
            @Override
            public void apply(SetupTalmeLioInternalErrorView mvpView) {
                mvpView.setupView();
            }
        });
    }

    @Override
    public void showError() {
        apply(new ViewCommand<SetupTalmeLioInternalErrorView>("showError", AddToEndSingleStrategy.class) {
            @Override
            public void apply(SetupTalmeLioInternalErrorView mvpView) {
                mvpView.showError();
            }
        });
    }

    @Override
    public void hideError() {
        apply(new ViewCommand<SetupTalmeLioInternalErrorView>("hideError", AddToEndSingleStrategy.class) {
            @Override
            public void apply(SetupTalmeLioInternalErrorView mvpView) {
                mvpView.hideError();
            }
        });
    }

    /**
     * The command is queued first, so it is kept even when no view is attached and the method
     * returns early. afterApply runs only after every attached view has received the call, which
     * lets the strategy finish its bookkeeping.
     */
    private void apply(ViewCommand<SetupTalmeLioInternalErrorView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SetupTalmeLioInternalErrorView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
