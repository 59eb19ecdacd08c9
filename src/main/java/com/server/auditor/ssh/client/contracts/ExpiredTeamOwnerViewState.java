/*
 * Builds a fresh anonymous ViewCommand in each method and passes it to one private apply helper,
 * which records it, runs it on every attached view and then lets its strategy finish. showLoading
 * and showProgress each declare their own anonymous class, so AddToEndSingleStrategy keeps the
 * newest of each. openUrl, showErrorMessage and showLogout are one-time.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Forwards each ExpiredTeamOwnerView call to the attached views and records it as a command, so a view that
 * attaches later gets the state replayed; one-time commands (navigation, messages) run once.
 */
public class ExpiredTeamOwnerViewState extends MvpViewState<ExpiredTeamOwnerView> implements ExpiredTeamOwnerView {

    @Override
    public void showLoading() {
        // Calling showLoading, showProgress, showLoading leaves showProgress then showLoading
        // queued: the second showLoading drops the first and is added at the end.
        apply(new ViewCommand<ExpiredTeamOwnerView>("showLoading", AddToEndSingleStrategy.class) {
            @Override
            public void apply(ExpiredTeamOwnerView mvpView) {
                mvpView.showLoading();
            }
        });
    }

    @Override
    public void showProgress() {
        apply(new ViewCommand<ExpiredTeamOwnerView>("showProgress", AddToEndSingleStrategy.class) {
            @Override
            public void apply(ExpiredTeamOwnerView mvpView) {
                mvpView.showProgress();
            }
        });
    }

    @Override
    public void openUrl(final String url) {
        // One-time, so a URL is opened by a single delivery and is not replayed to views that
        // attach afterwards.
        apply(new ViewCommand<ExpiredTeamOwnerView>("openUrl", OneExecutionStateStrategy.class) {
            @Override
            public void apply(ExpiredTeamOwnerView mvpView) {
                mvpView.openUrl(url);
            }
        });
    }

    @Override
    public void showErrorMessage() {
        apply(new ViewCommand<ExpiredTeamOwnerView>("showErrorMessage", OneExecutionStateStrategy.class) {
            @Override
            public void apply(ExpiredTeamOwnerView mvpView) {
                mvpView.showErrorMessage();
            }
        });
    }

    @Override
    public void showLogout(final String username) {
        apply(new ViewCommand<ExpiredTeamOwnerView>("showLogout", OneExecutionStateStrategy.class) {
            @Override
            public void apply(ExpiredTeamOwnerView mvpView) {
                mvpView.showLogout(username);
            }
        });
    }

    /**
     * Skipping afterApply when no view is attached keeps one-time commands queued until a view
     * takes them.
     */
    private void apply(ViewCommand<ExpiredTeamOwnerView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ExpiredTeamOwnerView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
