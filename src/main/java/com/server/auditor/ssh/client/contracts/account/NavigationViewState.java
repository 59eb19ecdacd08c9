/*
 * Buffers NavigationView2 calls as Moxy commands so that navigation requested while no view is
 * attached reaches the view once it attaches. Every method follows one order: create the command,
 * pass it to beforeApply, return early if hasNotView, otherwise call each attached view and finish
 * with afterApply. Only initView is kept for replay to reattached views. Going back, logout and
 * the sign-in chooser switch use one-execution commands.
 */
package com.server.auditor.ssh.client.contracts.account;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class NavigationViewState extends MvpViewState<NavigationView2> implements NavigationView2 {

    /**
     * AddToEndSingleStrategy replaces any earlier initView command in the queue, so a reattached
     * view is initialised once rather than once per past call.
     */
    public class InitViewCommand extends ViewCommand<NavigationView2> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NavigationView2 mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {

        InitViewCommand initViewCommand = new InitViewCommand();
        // Recording the command before the hasNotView check lets a call made with no view attached
        // survive until a view attaches.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView())
            return;

        for(NavigationView2 view : views){
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }


    /**
     * With OneExecutionStateStrategy the command is dropped after its first delivery, so
     * recreating the view never repeats a back navigation.
     */
    public class NavigateBackCommand extends ViewCommand<NavigationView2> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(NavigationView2 mvpView) {
            mvpView.navigateBack();
        }
    }

    @Override
    public void navigateBack() {

        NavigateBackCommand navigateBackCommand = new NavigateBackCommand();
        viewCommands.beforeApply(navigateBackCommand);

        if (hasNotView())
            return;

        for(NavigationView2 view : views){
            view.navigateBack();
        }

        // afterApply runs only after delivery. On an early return the command stays queued for the
        // next attached view.
        viewCommands.afterApply(navigateBackCommand);
    }



    /**
     * Like back navigation, this command is delivered once and then removed, so logout is not
     * replayed when a view reattaches.
     */
    public class MakeLogoutCommand extends ViewCommand<NavigationView2> {

        MakeLogoutCommand() {
            super("makeLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(NavigationView2 mvpView) {
            mvpView.makeLogout();
        }
    }

    @Override
    public void makeLogout() {

        MakeLogoutCommand makeLogoutCommand = new MakeLogoutCommand();
        viewCommands.beforeApply(makeLogoutCommand);

        if (hasNotView())
            return;

        for(NavigationView2 view : views){
            view.makeLogout();
        }

        viewCommands.afterApply(makeLogoutCommand);
    }


    /**
     * Also one-execution, so the switch to the sign-in chooser happens at most once per call, even
     * if the view is recreated afterwards.
     */
    public class NavigateToSignInChooserScreenCommand extends ViewCommand<NavigationView2> {

        NavigateToSignInChooserScreenCommand() {
            super("navigateToSignInChooserScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(NavigationView2 mvpView) {
            mvpView.navigateToSignInChooserScreen();
        }
    }

    @Override
    public void navigateToSignInChooserScreen() {

        NavigateToSignInChooserScreenCommand navigateToSignInChooserScreenCommand = new NavigateToSignInChooserScreenCommand();
        viewCommands.beforeApply(navigateToSignInChooserScreenCommand);

        if (hasNotView())
            return;

        for(NavigationView2 view : views){
            view.navigateToSignInChooserScreen();
        }

        viewCommands.afterApply(navigateToSignInChooserScreenCommand);
    }

}
