/*
 * Sends the presenter's calls for the update screen to attached views and keeps a queue of them
 * for views that attach later. Each of the five overridden methods creates its nested command and
 * passes it to viewCommands.beforeApply, then returns early when no view is attached, or else
 * calls every view in views and then afterApply. Four commands use AddToEndSingleStrategy and stay
 * queued, while closeScreen is delivered once.
 */
package com.server.auditor.ssh.client.contracts;


import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for PublicKeysBinding (the update screen): each call is recorded as a command before it
 * reaches any attached view, so a view that attaches later can have it replayed.
 */
public class PublicKeysBindingViewState extends MvpViewState<PublicKeysBinding> implements PublicKeysBinding {

    public class InitViewCommand extends ViewCommand<PublicKeysBinding> {
        InitViewCommand() {
            // Only the newest initView stays queued, so replay sets the view up once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PublicKeysBinding mvpView) {
            mvpView.initView();
        }
    }

    public class ShowUpdateAvailableCommand extends ViewCommand<PublicKeysBinding> {
        ShowUpdateAvailableCommand() {
            // AddToEndSingleStrategy removes only earlier commands of this same class. A queued
            // showUpdateAvailable and a later showNoUpdate or showUpdateSuccess therefore stay
            // side by side and replay in the order they were queued.
            super("showUpdateAvailable", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PublicKeysBinding mvpView) {
            mvpView.showUpdateAvailable();
        }
    }

    public class ShowNoUpdateCommand extends ViewCommand<PublicKeysBinding> {
        ShowNoUpdateCommand() {
            super("showNoUpdate", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PublicKeysBinding mvpView) {
            mvpView.showNoUpdate();
        }
    }

    public class ShowUpdateSuccessCommand extends ViewCommand<PublicKeysBinding> {
        ShowUpdateSuccessCommand() {
            super("showUpdateSuccess", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PublicKeysBinding mvpView) {
            mvpView.showUpdateSuccess();
        }
    }

    public class CloseScreenCommand extends ViewCommand<PublicKeysBinding> {
        CloseScreenCommand() {
            // The close is delivered once and then removed, so a recreated view is not closed
            // again.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PublicKeysBinding mvpView) {
            mvpView.closeScreen();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            // An early return skips afterApply, so the command stays in the queue and is applied
            // when a view attaches.
            return;
        }
        for (PublicKeysBinding view : views) {
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showUpdateAvailable() {
        ShowUpdateAvailableCommand command = new ShowUpdateAvailableCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PublicKeysBinding view : views) {
            view.showUpdateAvailable();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showNoUpdate() {
        ShowNoUpdateCommand command = new ShowNoUpdateCommand();
        viewCommands.beforeApply(command);
        // showNoUpdate queues its command before delivery, replacing only an earlier showNoUpdate.
        if (hasNotView()) {
            return;
        }
        for (PublicKeysBinding view : views) {
            view.showNoUpdate();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showUpdateSuccess() {
        ShowUpdateSuccessCommand command = new ShowUpdateSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PublicKeysBinding view : views) {
            view.showUpdateSuccess();
        }
        // Called after every view has shown the success state; under this strategy the command
        // stays queued for replay.
        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PublicKeysBinding view : views) {
            view.closeScreen();
        }
        viewCommands.afterApply(command);
    }
}
