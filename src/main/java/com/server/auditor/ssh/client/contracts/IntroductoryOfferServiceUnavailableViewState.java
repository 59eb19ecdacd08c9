/*
 * Records the service-unavailable screen's three calls as commands, one nested class each, and
 * forwards them to every attached view. initView uses AddToEndSingleStrategy, so only its newest
 * instance is replayed to a view that attaches later. returnRetryResult and closeWithResult are
 * one-time: each waits in the queue until some view receives it, then is dropped, so a result is
 * never handed back twice.
 */
package com.server.auditor.ssh.client.contracts;


import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for IntroductoryOfferServiceUnavailableView: each call is recorded as a command before it reaches any attached
 * view, so a view that attaches later can have it replayed.
 */
public class IntroductoryOfferServiceUnavailableViewState extends MvpViewState<IntroductoryOfferServiceUnavailableView> implements IntroductoryOfferServiceUnavailableView {

    public class InitViewCommand extends ViewCommand<IntroductoryOfferServiceUnavailableView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferServiceUnavailableView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * If retry is chosen while no view is attached, this command is queued and delivered to the
     * next view, and the early return leaves afterApply to the replay.
     */
    public class ReturnRetryResultCommand extends ViewCommand<IntroductoryOfferServiceUnavailableView> {
        ReturnRetryResultCommand() {
            super("returnRetryResult", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferServiceUnavailableView mvpView) {
            mvpView.returnRetryResult();
        }
    }

    /**
     * Same one-time rule as retry; if both commands are called with no view attached, both stay
     * queued and are delivered in call order.
     */
    public class CloseWithResultCommand extends ViewCommand<IntroductoryOfferServiceUnavailableView> {
        CloseWithResultCommand() {
            super("closeWithResult", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IntroductoryOfferServiceUnavailableView mvpView) {
            mvpView.closeWithResult();
        }
    }

    /**
     * The order matters: beforeApply records the command, the loop delivers it, and afterApply
     * lets the strategy update the queue. Without beforeApply nothing would be replayed after the
     * view is recreated.
     */
    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferServiceUnavailableView view : views) {
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void returnRetryResult() {
        ReturnRetryResultCommand command = new ReturnRetryResultCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferServiceUnavailableView view : views) {
            view.returnRetryResult();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closeWithResult() {
        CloseWithResultCommand command = new CloseWithResultCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (IntroductoryOfferServiceUnavailableView view : views) {
            view.closeWithResult();
        }
        viewCommands.afterApply(command);
    }
}
