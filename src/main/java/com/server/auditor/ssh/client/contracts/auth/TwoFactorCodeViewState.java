/*
 * Passes each two-factor screen call from the presenter to the attached views through one helper.
 * The helper queues a Moxy command first and finishes it after delivery. Every override except the
 * last three uses AddToEndSingleStrategy, so progress, errors, the verify button and the input
 * state stay queued for replay to a view that attaches later. showTwoFactor, openNextScreen and
 * navigateBack are one-shot and are removed once a view has run them.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: screen state is kept (the last
// of each kind) for a view that attaches later, navigation runs once.
public class TwoFactorCodeViewState extends MvpViewState<TwoFactorCodeView> implements TwoFactorCodeView {

    /**
     * The call runs on the attached views now and is wrapped in the command so that Moxy can run
     * it again on replay.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<TwoFactorCodeView> call) {
        ViewCommand<TwoFactorCodeView> command = new ViewCommand<TwoFactorCodeView>(tag, strategy) {
            @Override
            public void apply(TwoFactorCodeView view) {
                call.accept(view);
            }
        };
        // Queued before the no-view check, so a call made while the screen is detached is
        // delivered when a view attaches.
        viewCommands.beforeApply(command);
        // Skipping afterApply here keeps a one-shot navigation queued until a view attaches.
        if (hasNotView()) return;
        for (TwoFactorCodeView view : views) {
            call.accept(view);
        }
        // Removes one-shot commands once all attached views have run them; kept commands stay for
        // replay.
        viewCommands.afterApply(command);
    }

    @Override
    public void setupViews() {
        apply("setupViews", AddToEndSingleStrategy.class, v -> v.setupViews());
    }

    @Override
    public void initializeView() {
        apply("initializeView", AddToEndSingleStrategy.class, v -> v.initializeView());
    }

    @Override
    public void showProgress() {
        apply("showProgress", AddToEndSingleStrategy.class, v -> v.showProgress());
    }

    @Override
    public void hideProgress() {
        apply("hideProgress", AddToEndSingleStrategy.class, v -> v.hideProgress());
    }

    @Override
    public void showCodeError(String error) {
        apply("showCodeError", AddToEndSingleStrategy.class, v -> v.showCodeError(error));
    }

    @Override
    public void showDefaultAuthyError() {
        apply("showDefaultAuthyError", AddToEndSingleStrategy.class, v -> v.showDefaultAuthyError());
    }

    @Override
    public void showEmptyCodeError() {
        apply("showEmptyCodeError", AddToEndSingleStrategy.class, v -> v.showEmptyCodeError());
    }

    @Override
    public void setVerifyEnabled(boolean enabled) {
        // The enabled flag is captured, so a replay passes the same value given on this call.
        apply("setVerifyEnabled", AddToEndSingleStrategy.class, v -> v.setVerifyEnabled(enabled));
    }

    @Override
    public void resetCodeInput() {
        apply("resetCodeInput", AddToEndSingleStrategy.class, v -> v.resetCodeInput());
    }

    @Override
    public void unlockInput() {
        apply("unlockInput", AddToEndSingleStrategy.class, v -> v.unlockInput());
    }

    @Override
    public void showLoginError(LoginErrorContainer error) {
        // The LoginErrorContainer is held by the kept command and shown again on reattach.
        apply("showLoginError", AddToEndSingleStrategy.class, v -> v.showLoginError(error));
    }

    @Override
    public void showTwoFactor(EmailAuthentication emailAuthentication, String password) {
        // The email authentication and password stay captured in the queued command until a view
        // runs it; the one-shot strategy then drops the command.
        apply("showTwoFactor", OneExecutionStateStrategy.class, v -> v.showTwoFactor(emailAuthentication, password));
    }

    @Override
    public void openNextScreen() {
        apply("openNextScreen", OneExecutionStateStrategy.class, v -> v.openNextScreen());
    }

    @Override
    public void navigateBack() {
        apply("navigateBack", OneExecutionStateStrategy.class, v -> v.navigateBack());
    }
}
