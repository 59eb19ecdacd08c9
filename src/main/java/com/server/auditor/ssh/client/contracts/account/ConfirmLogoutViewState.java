/*
 * Moxy view state for the log-out confirmation. Each method routes a tag, a strategy and a lambda
 * through the private apply. initView and the two loading calls are kept for replay. The biometric
 * warning dialog, the move to sign-in and closing the screen run once. The helper swaps
 * AddToEndSingleStrategy for its tag-keyed variant before it builds the command.
 */
package com.server.auditor.ssh.client.contracts.account;


import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: screen state is kept (the last
// of each kind) for a view that attaches later, navigation runs once.
public class ConfirmLogoutViewState extends MvpViewState<ConfirmLogoutView> implements ConfirmLogoutView {

    /**
     * Every command made here is an instance of the same anonymous class, so
     * AddToEndSingleTagStrategy keys replacement by the tag string. For example, showLoading then
     * hideLoading keeps both commands because their tags differ, and replay ends hidden, while a
     * second showLoading replaces the first.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<ConfirmLogoutView> call) {
        ViewCommand<ConfirmLogoutView> command = new ViewCommand<ConfirmLogoutView>(tag,
                strategy == AddToEndSingleStrategy.class ? AddToEndSingleTagStrategy.class : strategy) {
            @Override
            public void apply(ConfirmLogoutView view) {
                call.accept(view);
            }
        };
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ConfirmLogoutView view : views) {
            call.accept(view);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        apply("initView", AddToEndSingleStrategy.class, v -> v.initView());
    }

    @Override
    public void showBiometricLogoutDialog() {
        apply("showBiometricLogoutDialog", OneExecutionStateStrategy.class, v -> v.showBiometricLogoutDialog());
    }

    @Override
    public void showLoading() {
        apply("showLoading", AddToEndSingleStrategy.class, v -> v.showLoading());
    }

    @Override
    public void hideLoading() {
        apply("hideLoading", AddToEndSingleStrategy.class, v -> v.hideLoading());
    }

    @Override
    public void navigateToSignIn() {
        apply("navigateToSignIn", OneExecutionStateStrategy.class, v -> v.navigateToSignIn());
    }

    @Override
    public void closeScreen() {
        apply("closeScreen", OneExecutionStateStrategy.class, v -> v.closeScreen());
    }
}
