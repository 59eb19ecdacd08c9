/*
 * Forwards the presenter's MultikeyPromotionView calls to attached views while keeping a queue for
 * replay. Each overridden method wraps its call in a nested command, passes it to
 * viewCommands.beforeApply, calls every view in views directly, and then calls afterApply.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for MultikeyPromotionView: each call is recorded in viewCommands before delivery, so a view
 * attached later gets the commands its strategies kept.
 */
public class MultikeyPromotionViewState extends MvpViewState<MultikeyPromotionView> implements MultikeyPromotionView {

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        // With no view attached, the method stops before afterApply, so the queued command waits
        // for the next view that attaches.
        if (hasNotView()) {
            return;
        }
        for (MultikeyPromotionView view : views) {
            view.initView();
        }
        // afterApply runs only after the loop, once every attached view has run initView.
        viewCommands.afterApply(command);
    }

    @Override
    public void showPromotion() {
        ShowPromotionCommand command = new ShowPromotionCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultikeyPromotionView view : views) {
            view.showPromotion();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showPromotionDetails() {
        ShowPromotionDetailsCommand command = new ShowPromotionDetailsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultikeyPromotionView view : views) {
            view.showPromotionDetails();
        }
        viewCommands.afterApply(command);
    }

    public class InitViewCommand extends ViewCommand<MultikeyPromotionView> {
        InitViewCommand() {
            // Only the newest initView is kept in the queue, so a re-attached view sets itself up
            // once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MultikeyPromotionView mvpView) {
            mvpView.initView();
        }
    }

    public class ShowPromotionCommand extends ViewCommand<MultikeyPromotionView> {
        ShowPromotionCommand() {
            // Delivered once and then dropped from the queue, so a view recreated later does not
            // show the promotion again.
            super("showPromotion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MultikeyPromotionView mvpView) {
            mvpView.showPromotion();
        }
    }

    public class ShowPromotionDetailsCommand extends ViewCommand<MultikeyPromotionView> {
        ShowPromotionDetailsCommand() {
            // The details follow the same one-time rule as the promotion itself.
            super("showPromotionDetails", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MultikeyPromotionView mvpView) {
            mvpView.showPromotionDetails();
        }
    }
}
