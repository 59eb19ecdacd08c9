/*
 * Implements the authentication view contract as a Moxy view state, so a presenter can issue
 * commands whether or not a view is attached. Each method wraps its arguments in a command and
 * hands it to the command queue before calling the attached views, then reports to the queue again
 * afterwards. The command's strategy decides whether it is kept to replay when a view reattaches.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

// Records view commands and forwards them to every attached view.
public class AuthenticationViewState extends MvpViewState<AuthenticationView> implements AuthenticationView {

    @Override
    public void navigateToSetupTalmeLio(int flow, AuthenticationModel authenticationModel, boolean logoutPrevAccount, boolean isSsoUser) {
        NavigateToSetupTalmeLioCommand command = new NavigateToSetupTalmeLioCommand(flow, authenticationModel, logoutPrevAccount, isSsoUser);
        // The queue sees the command before any view does, so with no view attached it is held for
        // replay when one attaches.
        this.viewCommands.beforeApply(command);

        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // attaches and receives it.
        if (hasNotView()) return;

        for (AuthenticationView view : this.views) {
            view.navigateToSetupTalmeLio(flow, authenticationModel, logoutPrevAccount, isSsoUser);
        }

        // For a one-execution strategy this drops the command, so a later reattach does not
        // navigate a second time.
        this.viewCommands.afterApply(command);
    }

    public class NavigateToSetupTalmeLioCommand extends ViewCommand<AuthenticationView> {

        public final int flow;
        public final AuthenticationModel authenticationModel;
        public final boolean logoutPrevAccount;
        public final boolean isSsoUser;

        NavigateToSetupTalmeLioCommand(int flow, AuthenticationModel authenticationModel, boolean logoutPrevAccount, boolean isSsoUser) {
            // With OneExecutionStateStrategy the navigation runs once and is not replayed after it
            // has reached a view.
            super("navigateToSetupTalmeLio", OneExecutionStateStrategy.class);

            this.flow = flow;
            this.authenticationModel = authenticationModel;
            this.logoutPrevAccount = logoutPrevAccount;
            this.isSsoUser = isSsoUser;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.navigateToSetupTalmeLio(this.flow, this.authenticationModel, this.logoutPrevAccount, this.isSsoUser);
        }
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (AuthenticationView view : this.views) {
            view.navigateBack();
        }

        this.viewCommands.afterApply(command);
    }

    public class NavigateBackCommand extends ViewCommand<AuthenticationView> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.navigateBack();
        }
    }

    @Override
    public void initViews(String userEmail) {
        InitViewsCommand command = new InitViewsCommand(userEmail);
        this.viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (AuthenticationView view : this.views) {
            view.initViews(userEmail);
        }

        this.viewCommands.afterApply(command);
    }

    public class InitViewsCommand extends ViewCommand<AuthenticationView> {

        public final String userEmail;

        InitViewsCommand(String userEmail) {
            // AddToEndSingleStrategy keeps only the latest initViews command and leaves it queued,
            // so a recreated view is shown the same email again.
            super("initViews", AddToEndSingleStrategy.class);

            this.userEmail = userEmail;
        }

        @Override
        public void apply(AuthenticationView mvpView) {
            mvpView.initViews(this.userEmail);
        }
    }
}
