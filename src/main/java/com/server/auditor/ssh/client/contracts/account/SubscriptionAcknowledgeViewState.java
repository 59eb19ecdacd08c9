/*
 * Moxy view state for SubscriptionAcknowledgeView: each interface call is wrapped in a tagged
 * ViewCommand, recorded in the shared viewCommands queue, and then forwarded to each attached
 * view. The queue lets calls made while no view is attached reach a view later, when Moxy restores
 * state on attach. Each command's strategy decides how long it stays queued: initView is kept and
 * replayed on every reattach, while the acknowledge, navigation and progress-completion calls run
 * once and are then dropped.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SubscriptionAcknowledgeViewState extends MvpViewState<SubscriptionAcknowledgeView>
        implements SubscriptionAcknowledgeView{

    /**
     * Carries the purchase info, so a queued acknowledge is replayed through apply with the same
     * argument it was called with.
     */
    public class AcknowledgeSubscriptionCommand extends ViewCommand<SubscriptionAcknowledgeView>{

        public final AcknowledgeSubscriptionInfo subscriptionInfo;

        AcknowledgeSubscriptionCommand(
                final AcknowledgeSubscriptionInfo subscriptionInfo){
            // OneExecutionStateStrategy drops the command from the queue after it has run on a
            // view, so the acknowledgement is not repeated when the view is recreated.
            super("acknowledgeSubscription", OneExecutionStateStrategy.class);
            this.subscriptionInfo = subscriptionInfo;
        }

        @Override
        public void apply(SubscriptionAcknowledgeView mvpView) {
            mvpView.acknowledgeSubscription(subscriptionInfo);
        }
    }

    public class NavigateToThanksForPurchaseScreenCommand extends ViewCommand<SubscriptionAcknowledgeView>{
        NavigateToThanksForPurchaseScreenCommand(){
            super("navigateToThanksForPurchaseScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionAcknowledgeView mvpView) {
            mvpView.navigateToThanksForPurchaseScreen();
        }
    }

    public class InitViewCommand extends ViewCommand<SubscriptionAcknowledgeView>{
        InitViewCommand(){
            // AddToEndSingleStrategy keeps only the latest initView in the queue, so a reattached
            // view is initialised again, and calling initView twice still leaves one entry.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionAcknowledgeView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateToErrorScreenCommand extends ViewCommand<SubscriptionAcknowledgeView>{
        NavigateToErrorScreenCommand(){
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionAcknowledgeView mvpView) {
            mvpView.navigateToErrorScreen();
        }
    }

    public class CompleteProgressViewCommand extends ViewCommand<SubscriptionAcknowledgeView>{
        CompleteProgressViewCommand(){
            super("completeProgressView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionAcknowledgeView mvpView) {
            mvpView.completeProgressView();
        }
    }

    @Override
    public void acknowledgeSubscription(AcknowledgeSubscriptionInfo subscriptionInfo) {
        AcknowledgeSubscriptionCommand command = new AcknowledgeSubscriptionCommand(subscriptionInfo);
        // beforeApply comes before the attached check so the strategy can queue the command even
        // with no view present; the call is then delivered once a view attaches.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so a one-shot command stays queued until a view
        // attaches and the state is restored.
        if(hasNotView()){
            return;
        }
        for(SubscriptionAcknowledgeView view:views){
            view.acknowledgeSubscription(subscriptionInfo);
        }
        // afterApply lets the strategy prune the queue now that every view has received the
        // command; for the one-shot commands this removes it.
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToThanksForPurchaseScreen() {
        NavigateToThanksForPurchaseScreenCommand command = new NavigateToThanksForPurchaseScreenCommand();
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(SubscriptionAcknowledgeView view:views){
            view.navigateToThanksForPurchaseScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(SubscriptionAcknowledgeView view:views){
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToErrorScreen() {
        NavigateToErrorScreenCommand command = new NavigateToErrorScreenCommand();
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(SubscriptionAcknowledgeView view:views){
            view.navigateToErrorScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void completeProgressView() {
        CompleteProgressViewCommand command = new CompleteProgressViewCommand();
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(SubscriptionAcknowledgeView view:views){
            view.completeProgressView();
        }
        viewCommands.afterApply(command);
    }
}
