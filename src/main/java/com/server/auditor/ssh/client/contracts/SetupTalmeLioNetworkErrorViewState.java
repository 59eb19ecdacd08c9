/*
 * Moxy view state for the network error step, built the same way as the internal error state.
 * setupView, showError and hideError each create their own anonymous ViewCommand under
 * AddToEndSingleStrategy and hand it to the private apply. The queue keeps only the latest command
 * of each method for replay, so a recreated view ends in the error state that was last set.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Forwards each SetupTalmeLioNetworkErrorView call to the attached views and records it as a command, so a view that
 * attaches later gets the state replayed; one-time commands (navigation, messages) run once.
 */
public class SetupTalmeLioNetworkErrorViewState extends MvpViewState<SetupTalmeLioNetworkErrorView> implements SetupTalmeLioNetworkErrorView {

    @Override
    public void setupView() {
        apply(new ViewCommand<SetupTalmeLioNetworkErrorView>("setupView", AddToEndSingleStrategy.class) {
            @Override
            public void apply(SetupTalmeLioNetworkErrorView mvpView) {
                mvpView.setupView();
            }
        });
    }

    @Override
    public void showError() {
        apply(new ViewCommand<SetupTalmeLioNetworkErrorView>("showError", AddToEndSingleStrategy.class) {
            @Override
            public void apply(SetupTalmeLioNetworkErrorView mvpView) {
                mvpView.showError();
            }
        });
    }

    @Override
    public void hideError() {
        apply(new ViewCommand<SetupTalmeLioNetworkErrorView>("hideError", AddToEndSingleStrategy.class) {
            @Override
            public void apply(SetupTalmeLioNetworkErrorView mvpView) {
                mvpView.hideError();
            }
        });
    }

    /**
     * Queue before the attach check: a call made while no view is attached is not lost and is
     * replayed on attach. When no view is attached, afterApply is skipped; otherwise it runs once
     * every view has been served.
     */
    private void apply(ViewCommand<SetupTalmeLioNetworkErrorView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SetupTalmeLioNetworkErrorView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
