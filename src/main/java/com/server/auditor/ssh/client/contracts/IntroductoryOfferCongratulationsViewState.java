/*
 * Records each congratulations-screen call as a typed command, with one nested class per method,
 * and forwards it to every attached view. onViewReady, showOfferType and showAccessDays use
 * AddToEndSingleStrategy, so each keeps only its newest instance and a later view is rebuilt with
 * the last offer type and day count. startAnimation and finishWithResult are one-time: they stay
 * queued until a view receives them and are then dropped.
 */
package com.server.auditor.ssh.client.contracts;


import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for IntroductoryOfferCongratulationsView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class IntroductoryOfferCongratulationsViewState extends MvpViewState<IntroductoryOfferCongratulationsView> implements IntroductoryOfferCongratulationsView {

    /**
     * Being AddToEndSingle, a repeated onViewReady moves to the end of the queue, after any offer
     * details recorded earlier.
     */
    public class OnViewReadyCommand extends ViewCommand<IntroductoryOfferCongratulationsView> {
        OnViewReadyCommand() {
            super("onViewReady", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferCongratulationsView mvpView) {
            mvpView.onViewReady();
        }
    }

    /**
     * One-time, so a view attaching later does not replay an animation that has already run; with
     * no view attached, it waits for the first view.
     */
    public class StartAnimationCommand extends ViewCommand<IntroductoryOfferCongratulationsView> {
        StartAnimationCommand() {
            super("startAnimation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferCongratulationsView mvpView) {
            mvpView.startAnimation();
        }
    }

    /**
     * The offer is held in a public final field so the command can replay it.
     * showOfferType(FreeTrial) followed by showOfferType(Education) leaves only Education.
     */
    public class ShowOfferTypeCommand extends ViewCommand<IntroductoryOfferCongratulationsView> {
        public final IntroductoryOfferGranted offerType;

        ShowOfferTypeCommand(IntroductoryOfferGranted offerType) {
            super("showOfferType", AddToEndSingleStrategy.class);
            this.offerType = offerType;
        }

        @Override
        public void apply(IntroductoryOfferCongratulationsView mvpView) {
            mvpView.showOfferType(offerType);
        }
    }

    public class ShowAccessDaysCommand extends ViewCommand<IntroductoryOfferCongratulationsView> {
        /**
         * A boxed Integer passed on as is, so a null day count is recorded and delivered
         * unchanged.
         */
        public final Integer days;

        ShowAccessDaysCommand(Integer days) {
            super("showAccessDays", AddToEndSingleStrategy.class);
            this.days = days;
        }

        @Override
        public void apply(IntroductoryOfferCongratulationsView mvpView) {
            mvpView.showAccessDays(days);
        }
    }

    /**
     * One-time: the result code goes to the views attached at the time, or to the next view to
     * attach, and is then removed.
     */
    public class FinishWithResultCommand extends ViewCommand<IntroductoryOfferCongratulationsView> {
        public final int resultCode;

        FinishWithResultCommand(int resultCode) {
            super("finishWithResult", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(IntroductoryOfferCongratulationsView mvpView) {
            mvpView.finishWithResult(resultCode);
        }
    }

    /**
     * Each method records before checking for views, then calls the view method directly rather
     * than through the command; the command's apply is used only on replay.
     */
    @Override
    public void onViewReady() {
        OnViewReadyCommand command = new OnViewReadyCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferCongratulationsView view : views) {
            view.onViewReady();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void startAnimation() {
        StartAnimationCommand command = new StartAnimationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferCongratulationsView view : views) {
            view.startAnimation();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showOfferType(IntroductoryOfferGranted offerType) {
        ShowOfferTypeCommand command = new ShowOfferTypeCommand(offerType);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferCongratulationsView view : views) {
            view.showOfferType(offerType);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showAccessDays(Integer days) {
        ShowAccessDaysCommand command = new ShowAccessDaysCommand(days);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferCongratulationsView view : views) {
            view.showAccessDays(days);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishWithResult(int resultCode) {
        FinishWithResultCommand command = new FinishWithResultCommand(resultCode);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferCongratulationsView view : views) {
            view.finishWithResult(resultCode);
        }
        viewCommands.afterApply(command);
    }
}
