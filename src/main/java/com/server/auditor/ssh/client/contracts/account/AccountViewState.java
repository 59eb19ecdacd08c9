/*
 * Moxy view state for AccountView that records each call as a command and forwards it to every
 * attached view. Each method builds a command and queues it through viewCommands.beforeApply so it
 * can be replayed to views that attach later. It returns early when no view is attached; otherwise
 * it calls every view and then afterApply so the command's strategy can update the queue. Both
 * navigation commands use OneExecutionStateStrategy and are dropped after running once, while
 * initViews uses AddToEndSingleStrategy so only the latest title is replayed.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AccountViewState extends MvpViewState<AccountView> implements AccountView {

    @Override
    public void navigateBack() {
        NavigateBackCommand navigateBackCommand = new NavigateBackCommand();
        // Queuing before the view check means a call made while no view is attached still reaches
        // the view once one attaches.
        viewCommands.beforeApply(navigateBackCommand);

        // With no views, afterApply is skipped and the command stays queued until a view attaches.
        if (hasNotView()) return;

        for (AccountView view : views) {
            view.navigateBack();
        }

        // Under the one-execution strategy this removes the command, so a view that attaches again
        // later does not navigate back a second time.
        viewCommands.afterApply(navigateBackCommand);
    }

    @Override
    public void initViews(String title) {
        InitViewsCommand initViewsCommand = new InitViewsCommand(title);
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) return;

        for (AccountView view : views) {
            view.initViews(title);
        }

        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void navigateToUnlockWithPassword(int requestCode, AuthenticationModel authenticationType, boolean useAdditionalAuth, boolean isEditAction) {
        NavigateToUnlockWithPasswordCommand navigateToUnlockWithPasswordCommand =
                new NavigateToUnlockWithPasswordCommand(requestCode, authenticationType, useAdditionalAuth, isEditAction);
        viewCommands.beforeApply(navigateToUnlockWithPasswordCommand);

        if (hasNotView()) return;

        for (AccountView view : views) {
            view.navigateToUnlockWithPassword(requestCode, authenticationType, useAdditionalAuth, isEditAction);
        }

        viewCommands.afterApply(navigateToUnlockWithPasswordCommand);
    }

    public class NavigateBackCommand extends ViewCommand<AccountView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AccountView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class InitViewsCommand extends ViewCommand<AccountView> {
        public final String title;

        InitViewsCommand(String title) {
            // With this strategy a later initViews call replaces this one in the queue, e.g.
            // initViews("A") then initViews("B") replays only "B" to a newly attached view.
            super("initViews", AddToEndSingleStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(AccountView mvpView) {
            mvpView.initViews(title);
        }
    }

    public class NavigateToUnlockWithPasswordCommand extends ViewCommand<AccountView> {
        public final int requestCode;
        public final AuthenticationModel authenticationType;
        public final boolean useAdditionalAuth;
        public final boolean isEditAction;

        NavigateToUnlockWithPasswordCommand(int requestCode, AuthenticationModel authenticationType, boolean useAdditionalAuth, boolean isEditAction) {
            super("navigateToUnlockWithPassword", OneExecutionStateStrategy.class);
            this.requestCode = requestCode;
            this.authenticationType = authenticationType;
            this.useAdditionalAuth = useAdditionalAuth;
            this.isEditAction = isEditAction;
        }

        @Override
        public void apply(AccountView mvpView) {
            mvpView.navigateToUnlockWithPassword(requestCode, authenticationType, useAdditionalAuth, isEditAction);
        }
    }
}
