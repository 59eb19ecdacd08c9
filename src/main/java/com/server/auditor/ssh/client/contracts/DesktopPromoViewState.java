/*
 * Lets a presenter drive a desktop promo view whether or not one is attached. Each of the three
 * view methods builds a command, hands it to the shared command queue, calls any live views, then
 * tells the queue the command was applied. The nested command classes carry a tag and a strategy
 * that decide how long each call stays queued, and their apply method repeats the call on a view
 * that attaches later.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Forwards each DesktopPromoView call to the attached views and records it as a command, so a view
 * that attaches later gets the state replayed.
 */
public class DesktopPromoViewState extends MvpViewState<DesktopPromoView> implements DesktopPromoView {
    @Override
    public void navigateToDesktopPromoScreen() {
        com.server.auditor.ssh.client.contracts.DesktopPromoViewState.NavigateToDesktopPromoScreenCommand
                navigateToDesktopPromoScreenCommand = new com.server.auditor.ssh.client.contracts.DesktopPromoViewState.NavigateToDesktopPromoScreenCommand();
        // The command is queued before the no-view check, so a call made while nothing is attached
        // is still recorded for a later view.
        viewCommands.beforeApply(navigateToDesktopPromoScreenCommand);

        // Returning here skips afterApply, so the command stays queued.
        if (hasNotView()) {
            return;
        }

        for (DesktopPromoView view : views) {
            view.navigateToDesktopPromoScreen();
        }

        // Under OneExecutionStateStrategy, afterApply drops the command once views have received
        // it, so navigation does not repeat when a view reattaches.
        viewCommands.afterApply(navigateToDesktopPromoScreenCommand);
    }

    @Override
    public void initView() {
        com.server.auditor.ssh.client.contracts.DesktopPromoViewState.InitViewCommand
                initViewCommand = new com.server.auditor.ssh.client.contracts.DesktopPromoViewState.InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (DesktopPromoView view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void startProgressAnimation() {
        com.server.auditor.ssh.client.contracts.DesktopPromoViewState.StartProgressAnimationCommand
                startProgressAnimationCommand = new com.server.auditor.ssh.client.contracts.DesktopPromoViewState.StartProgressAnimationCommand();
        viewCommands.beforeApply(startProgressAnimationCommand);

        if (hasNotView()) {
            return;
        }

        for (DesktopPromoView view : views) {
            view.startProgressAnimation();
        }

        viewCommands.afterApply(startProgressAnimationCommand);
    }

    public class InitViewCommand extends ViewCommand<DesktopPromoView> {
        InitViewCommand() {
            // AddToEndSingleStrategy keeps only the newest command with this tag, at the end of
            // the queue, so repeated initView calls replay just once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DesktopPromoView mvpView) {
            mvpView.initView();
        }
    }

    public class StartProgressAnimationCommand extends ViewCommand<DesktopPromoView> {
        StartProgressAnimationCommand() {
            super("startProgressAnimation", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DesktopPromoView mvpView) {
            mvpView.startProgressAnimation();
        }
    }

    public class NavigateToDesktopPromoScreenCommand extends ViewCommand<DesktopPromoView> {
        NavigateToDesktopPromoScreenCommand() {
            // Navigation is one-shot: it waits in the queue only until a view receives it.
            super("navigateToDesktopPromoScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DesktopPromoView mvpView) {
            mvpView.navigateToDesktopPromoScreen();
        }
    }
}
