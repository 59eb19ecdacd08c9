/*
 * Stands between the restore-purchase presenter and its screen. Each of the five calls is wrapped
 * in its own command class, handed to Moxy's command queue, forwarded to every attached view, and
 * then finished on the queue. startRestore uses AddToEndSingleStrategy and stays queued, so a view
 * that attaches again, for example after being recreated, receives it once more. The other four
 * use OneExecutionStateStrategy: they reach a view once and are then dropped. Nothing here
 * enforces an order between the calls; the sequence comes entirely from the caller.
 */
package com.server.auditor.ssh.client.contracts.account;


import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for RestoringPurchaseView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class RestoringPurchaseViewState extends MvpViewState<RestoringPurchaseView> implements RestoringPurchaseView {

    /**
     * Each command has its own class because AddToEndSingleStrategy finds the earlier command to
     * replace by its class, so a second startRestore drops the first and the queue holds one.
     */
    public class StartRestoreCommand extends ViewCommand<RestoringPurchaseView> {
        StartRestoreCommand() {
            super("startRestore", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RestoringPurchaseView mvpView) {
            // Moxy calls apply when it replays the queue to a view that attaches after the call
            // was made.
            mvpView.startRestore();
        }
    }

    public class ObservePurchaseStateCommand extends ViewCommand<RestoringPurchaseView> {
        ObservePurchaseStateCommand() {
            // OneExecutionStateStrategy keeps this command only until a view has run it, so a view
            // attaching later gets it at most once.
            super("observePurchaseState", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RestoringPurchaseView mvpView) {
            mvpView.observePurchaseState();
        }
    }

    public class CompleteProgressCommand extends ViewCommand<RestoringPurchaseView> {
        CompleteProgressCommand() {
            super("completeProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RestoringPurchaseView mvpView) {
            mvpView.completeProgress();
        }
    }

    public class NavigateToEndOfTrialCommand extends ViewCommand<RestoringPurchaseView> {
        NavigateToEndOfTrialCommand() {
            super("navigateToEndOfTrial", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RestoringPurchaseView mvpView) {
            mvpView.navigateToEndOfTrial();
        }
    }

    public class NavigateToSubscriptionCommand extends ViewCommand<RestoringPurchaseView> {
        NavigateToSubscriptionCommand() {
            super("navigateToSubscription", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RestoringPurchaseView mvpView) {
            mvpView.navigateToSubscription();
        }
    }

    @Override
    public void startRestore() {
        StartRestoreCommand command = new StartRestoreCommand();
        // Queued before the no-view check, so a call made while no view is attached is not lost;
        // the queued copy is what a later view receives.
        viewCommands.beforeApply(command);
        // With no view attached the method returns before afterApply, which keeps a one-shot
        // command queued so it runs when a view attaches.
        if (hasNotView()) {
            return;
        }
        // The views are called directly rather than through command.apply; the effect is the same.
        for (RestoringPurchaseView view : views) {
            view.startRestore();
        }
        // Under AddToEndSingleStrategy afterApply leaves the command in place for replay.
        viewCommands.afterApply(command);
    }

    @Override
    public void observePurchaseState() {
        ObservePurchaseStateCommand command = new ObservePurchaseStateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RestoringPurchaseView view : views) {
            view.observePurchaseState();
        }
        // Here afterApply removes the one-shot command, since every attached view has already run
        // it.
        viewCommands.afterApply(command);
    }

    @Override
    public void completeProgress() {
        CompleteProgressCommand command = new CompleteProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RestoringPurchaseView view : views) {
            view.completeProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToEndOfTrial() {
        NavigateToEndOfTrialCommand command = new NavigateToEndOfTrialCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RestoringPurchaseView view : views) {
            view.navigateToEndOfTrial();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToSubscription() {
        NavigateToSubscriptionCommand command = new NavigateToSubscriptionCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RestoringPurchaseView view : views) {
            view.navigateToSubscription();
        }
        viewCommands.afterApply(command);
    }
}
