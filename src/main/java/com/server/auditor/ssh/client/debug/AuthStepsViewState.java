/*
 * Queues and forwards every AuthStepsView call so a presenter can drive the authentication-step UI
 * whether or not a view is attached. Each interface method builds a matching ViewCommand and hands
 * it to the inherited viewCommands queue through beforeApply. It returns early if no view is
 * attached; otherwise it calls the same method on each attached view and then reports delivery
 * with afterApply. The strategy given to each command decides what Moxy keeps for replay:
 * initViews uses AddToEndSingleStrategy and every other command uses OneExecutionStateStrategy.
 */
package com.server.auditor.ssh.client.debug;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AuthStepsViewState
        extends MvpViewState<AuthStepsView>
        implements AuthStepsView {

    /**
     * Command object for hideProgress. Moxy invokes its apply when it replays the queued call to a
     * view that attaches later, while the live path below calls the views directly.
     */
    public class HideProgressCommand extends ViewCommand<AuthStepsView> {
        HideProgressCommand() {
            // The tag string names the command, and OneExecutionStateStrategy keeps it only until
            // it has been delivered once, so a progress change is not repeated on every reattach.
            super("hideProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.hideProgress();
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand mHideProgressCommand = new HideProgressCommand();
        // The command is queued before checking for views, so if none is attached it stays in
        // viewCommands and is delivered on attach instead of being lost.
        viewCommands.beforeApply(mHideProgressCommand);

        // hasNotView comes from MvpViewState. With zero attached views the method stops here and
        // afterApply is never reached, so the command stays pending.
        if (hasNotView()) {
            return;
        }

        // Each view in the inherited views collection receives the call directly, once per view.
        for (AuthStepsView mView : views) {
            mView.hideProgress();
        }

        // Calling afterApply after delivery lets the one-execution strategy drop the command;
        // without it, the call would be replayed to the next view that attaches.
        viewCommands.afterApply(mHideProgressCommand);
    }

    public class AddPasswordStepCommand extends ViewCommand<AuthStepsView> {
        AddPasswordStepCommand() {
            super("addPasswordStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.addPasswordStep();
        }
    }

    @Override
    public void addPasswordStep() {
        AddPasswordStepCommand mAddPasswordStepCommand = new AddPasswordStepCommand();
        viewCommands.beforeApply(mAddPasswordStepCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.addPasswordStep();
        }

        viewCommands.afterApply(mAddPasswordStepCommand);
    }

    public class ShowProgressCommand extends ViewCommand<AuthStepsView> {
        ShowProgressCommand() {
            super("showProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.showProgress();
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand mShowProgressCommand = new ShowProgressCommand();
        viewCommands.beforeApply(mShowProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.showProgress();
        }

        viewCommands.afterApply(mShowProgressCommand);
    }

    public class MarkSuccessCommand extends ViewCommand<AuthStepsView> {
        MarkSuccessCommand() {
            super("markSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.markSuccess();
        }
    }

    @Override
    public void markSuccess() {
        MarkSuccessCommand mMarkSuccessCommand = new MarkSuccessCommand();
        viewCommands.beforeApply(mMarkSuccessCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.markSuccess();
        }

        viewCommands.afterApply(mMarkSuccessCommand);
    }

    public class InitViewsCommand extends ViewCommand<AuthStepsView> {
        InitViewsCommand() {
            // Unlike the other commands, AddToEndSingleStrategy keeps initViews queued after
            // delivery and replaces any earlier initViews entry, so each newly attached view gets
            // it replayed once.
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.initViews();
        }
    }

    @Override
    public void initViews() {
        InitViewsCommand mInitViewsCommand = new InitViewsCommand();
        // Because this strategy retains the command, a view that attaches after this call still
        // receives initViews through InitViewsCommand.apply.
        viewCommands.beforeApply(mInitViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.initViews();
        }

        // Under this strategy afterApply leaves the command in the queue, unlike the one-shot
        // commands.
        viewCommands.afterApply(mInitViewsCommand);
    }

    public class AddIdentityStepCommand extends ViewCommand<AuthStepsView> {
        AddIdentityStepCommand() {
            super("addIdentityStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.addIdentityStep();
        }
    }

    @Override
    public void addIdentityStep() {
        AddIdentityStepCommand mAddIdentityStepCommand = new AddIdentityStepCommand();
        viewCommands.beforeApply(mAddIdentityStepCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.addIdentityStep();
        }

        viewCommands.afterApply(mAddIdentityStepCommand);
    }

    public class AddInteractiveStepCommand extends ViewCommand<AuthStepsView> {
        AddInteractiveStepCommand() {
            super("addInteractiveStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.addInteractiveStep();
        }
    }

    @Override
    public void addInteractiveStep() {
        AddInteractiveStepCommand mAddInteractiveStepCommand = new AddInteractiveStepCommand();
        viewCommands.beforeApply(mAddInteractiveStepCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.addInteractiveStep();
        }

        viewCommands.afterApply(mAddInteractiveStepCommand);
    }

    public class MarkFailedCommand extends ViewCommand<AuthStepsView> {
        MarkFailedCommand() {
            // Success and failure marks are one-shot as well, so a view that attaches after
            // delivery will not see the result again unless markFailed is called again.
            super("markFailed", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.markFailed();
        }
    }

    @Override
    public void markFailed() {
        MarkFailedCommand mMarkFailedCommand = new MarkFailedCommand();
        viewCommands.beforeApply(mMarkFailedCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.markFailed();
        }

        viewCommands.afterApply(mMarkFailedCommand);
    }

    public class AddFingerprintStepCommand extends ViewCommand<AuthStepsView> {
        AddFingerprintStepCommand() {
            super("addFingerprintStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.addFingerprintStep();
        }
    }

    @Override
    public void addFingerprintStep() {
        AddFingerprintStepCommand mAddFingerprintStepCommand = new AddFingerprintStepCommand();
        viewCommands.beforeApply(mAddFingerprintStepCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.addFingerprintStep();
        }

        viewCommands.afterApply(mAddFingerprintStepCommand);
    }

    public class AddKeyStepCommand extends ViewCommand<AuthStepsView> {
        AddKeyStepCommand() {
            super("addKeyStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView view) {
            view.addKeyStep();
        }
    }

    @Override
    public void addKeyStep() {
        AddKeyStepCommand mAddKeyStepCommand = new AddKeyStepCommand();
        // Calling addKeyStep twice queues or delivers two separate AddKeyStepCommand instances, so
        // a view adds two key steps.
        viewCommands.beforeApply(mAddKeyStepCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthStepsView mView : views) {
            mView.addKeyStep();
        }

        // Marks the key-step command as delivered so that it is removed from the pending queue.
        viewCommands.afterApply(mAddKeyStepCommand);
    }
}
