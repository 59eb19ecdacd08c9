/*
 * Records AccountFlowView calls as Moxy commands so that a view attaching later still receives
 * them. Each method queues its command through beforeApply and returns early while no view is
 * attached, leaving the command to wait for replay. Otherwise it calls every attached view and
 * then calls afterApply.
 */
package com.server.auditor.ssh.client.contracts.account;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AccountFlowViewState extends MvpViewState<AccountFlowView> implements AccountFlowView {

    /**
     * AddToEndSingleStrategy keeps only the newest initView command in the queue and replays it to
     * each view that reattaches.
     */
    public class InitViewCommand extends ViewCommand<AccountFlowView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AccountFlowView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {

        InitViewCommand initViewCommand = new InitViewCommand();
        // Queuing before the view check keeps the call from being lost while no view is attached.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView())
            return;

        for(AccountFlowView view : views){
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }


    /**
     * OneExecutionStateStrategy drops this command after its first delivery, so a recreated view
     * does not close the flow again.
     */
    public class CloseFlowCommand extends ViewCommand<AccountFlowView> {

        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AccountFlowView mvpView) {
            mvpView.closeFlow();
        }
    }

    @Override
    public void closeFlow() {

        CloseFlowCommand closeFlowCommand = new CloseFlowCommand();
        viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView())
            return;

        for(AccountFlowView view : views){
            view.closeFlow();
        }

        viewCommands.afterApply(closeFlowCommand);
    }



    public class NavigateToCreateAccountScreenCommand extends ViewCommand<AccountFlowView> {

        /**
         * Kept so that a delayed delivery passes the original value: true queued while no view is
         * attached arrives as true on attach.
         */
        public final boolean flag;

        NavigateToCreateAccountScreenCommand(boolean flag) {
            super("navigateToCreateAccountScreen", OneExecutionStateStrategy.class);
            this.flag = flag;
        }

        @Override
        public void apply(AccountFlowView mvpView) {
            mvpView.navigateToCreateAccountScreen(flag);
        }
    }

    @Override
    public void navigateToCreateAccountScreen(boolean flag) {

        NavigateToCreateAccountScreenCommand navigateToCreateAccountScreenCommand = new NavigateToCreateAccountScreenCommand(flag);
        viewCommands.beforeApply(navigateToCreateAccountScreenCommand);

        if (hasNotView())
            return;

        for(AccountFlowView view : views){
            view.navigateToCreateAccountScreen(flag);
        }

        viewCommands.afterApply(navigateToCreateAccountScreenCommand);
    }

}
