/*
 * Delivers the presenter's calls for the trial extension progress screen to attached views and
 * records them for views that attach later. All seven overridden methods follow one path. Each
 * creates its nested command and passes it to viewCommands.beforeApply, then returns early when
 * hasNotView() reports no view, or else calls each view in views and then afterApply. Only
 * showProgressAnimation is kept as state for replay. Completing the progress, the extension
 * result, the not-allowed message, both navigations and finishing the activity are each delivered
 * once. onTrialExtended is the only call that carries data, which is stored in its command.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for ProTrialExtensionView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class ProTrialExtensionViewState extends MvpViewState<ProTrialExtensionView> implements ProTrialExtensionView {

    public class ShowProgressAnimationCommand extends ViewCommand<ProTrialExtensionView> {
        ShowProgressAnimationCommand() {
            // Only the newest showProgressAnimation stays queued, so a recreated view restarts the
            // animation once rather than once per call.
            super("showProgressAnimation", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.showProgressAnimation();
        }
    }

    public class CompleteProgressCommand extends ViewCommand<ProTrialExtensionView> {
        CompleteProgressCommand() {
            // Completing the progress is a one-time event; once a view has applied it, it leaves
            // the queue.
            super("completeProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.completeProgress();
        }
    }

    public class OnTrialExtendedCommand extends ViewCommand<ProTrialExtensionView> {
        /**
         * Holds the date passed to onTrialExtended, so a view that attaches later receives the
         * same value when the command is replayed.
         */
        public final Calendar extendedUntilDate;

        OnTrialExtendedCommand(Calendar extendedUntilDate) {
            super("onTrialExtended", OneExecutionStateStrategy.class);
            // Stores the given Calendar reference rather than a copy, so a replay passes the
            // object as it stands at that moment.
            this.extendedUntilDate = extendedUntilDate;
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.onTrialExtended(extendedUntilDate);
        }
    }

    public class ShowNotAllowedMessageCommand extends ViewCommand<ProTrialExtensionView> {
        ShowNotAllowedMessageCommand() {
            super("showNotAllowedMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.showNotAllowedMessage();
        }
    }

    public class NavigateToRejectedScreenCommand extends ViewCommand<ProTrialExtensionView> {
        NavigateToRejectedScreenCommand() {
            // Navigation runs once; without leaving the queue, the command would open the rejected
            // screen again in a recreated view.
            super("navigateToRejectedScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.navigateToRejectedScreen();
        }
    }

    public class NavigateToEndOfTrialScreenCommand extends ViewCommand<ProTrialExtensionView> {
        NavigateToEndOfTrialScreenCommand() {
            super("navigateToEndOfTrialScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.navigateToEndOfTrialScreen();
        }
    }

    public class FinishActivityCommand extends ViewCommand<ProTrialExtensionView> {
        FinishActivityCommand() {
            super("finishActivity", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProTrialExtensionView mvpView) {
            mvpView.finishActivity();
        }
    }

    @Override
    public void showProgressAnimation() {
        ShowProgressAnimationCommand command = new ShowProgressAnimationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            view.showProgressAnimation();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void completeProgress() {
        CompleteProgressCommand command = new CompleteProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            view.completeProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void onTrialExtended(Calendar extendedUntilDate) {
        OnTrialExtendedCommand command = new OnTrialExtendedCommand(extendedUntilDate);
        viewCommands.beforeApply(command);
        // With no view attached, the extension date stays queued with its command and is applied
        // when a view attaches.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            // Live delivery passes the method argument itself, the same reference the command
            // holds for replay.
            view.onTrialExtended(extendedUntilDate);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showNotAllowedMessage() {
        ShowNotAllowedMessageCommand command = new ShowNotAllowedMessageCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            view.showNotAllowedMessage();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToRejectedScreen() {
        NavigateToRejectedScreenCommand command = new NavigateToRejectedScreenCommand();
        viewCommands.beforeApply(command);
        // Same early return: a navigation requested with no view attached waits in the queue.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            view.navigateToRejectedScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToEndOfTrialScreen() {
        NavigateToEndOfTrialScreenCommand command = new NavigateToEndOfTrialScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            view.navigateToEndOfTrialScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishActivity() {
        FinishActivityCommand command = new FinishActivityCommand();
        viewCommands.beforeApply(command);
        // Finishing the activity while detached is kept until a view attaches, because afterApply
        // is not reached.
        if (hasNotView()) {
            return;
        }
        for (ProTrialExtensionView view : views) {
            view.finishActivity();
        }
        // Releases the one-execution command after every attached view has finished.
        viewCommands.afterApply(command);
    }
}
