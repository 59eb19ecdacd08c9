/*
 * Moxy view state for the extended account screen. Every interface method is a one-line call to
 * the private apply, passing a tag, a strategy and a lambda that invokes the same method on a
 * view. The lambda is used twice: wrapped in a ViewCommand for the queue, and called directly on
 * each attached view. The fingerprint, password change, restore and unlock-with-password prompts
 * use OneExecutionStateStrategy, so each opens a single time. Their hide counterparts and the
 * other calls use AddToEndSingleStrategy.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: screen state is kept (the last
// of each kind) for a view that attaches later, navigation runs once.
public class AccountExtendedViewState extends MvpViewState<AccountExtendedView> implements AccountExtendedView {

    /**
     * The anonymous command captures call, so a replay after a view attaches runs the same lambda
     * with the arguments captured at the original call.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<AccountExtendedView> call) {
        ViewCommand<AccountExtendedView> command = new ViewCommand<AccountExtendedView>(tag, strategy) {
            @Override
            public void apply(AccountExtendedView view) {
                call.accept(view);
            }
        };
        // Queued before the attach check, so a call made while no view is attached is not lost.
        viewCommands.beforeApply(command);
        // Returning here also skips afterApply, which keeps a one-time command queued until a view
        // attaches and receives it.
        if (hasNotView()) return;
        for (AccountExtendedView view : views) {
            // Invokes the consumer directly rather than through command.apply; both run the same
            // lambda.
            call.accept(view);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailAuthentication(EmailAuthentication authenticationEmail, String authType) {
        apply("showEmailAuthentication", AddToEndSingleStrategy.class, v -> v.showEmailAuthentication(authenticationEmail, authType));
    }

    @Override
    public void setLoading(boolean loading) {
        apply("setLoading", AddToEndSingleStrategy.class, v -> v.setLoading(loading));
    }

    @Override
    public void hideLoading() {
        apply("hideLoading", AddToEndSingleStrategy.class, v -> v.hideLoading());
    }

    @Override
    public void showSuccess() {
        apply("showSuccess", AddToEndSingleStrategy.class, v -> v.showSuccess());
    }

    @Override
    public void showBackNavigation() {
        apply("showBackNavigation", AddToEndSingleStrategy.class, v -> v.showBackNavigation());
    }

    @Override
    public void showEmptyState() {
        apply("showEmptyState", AddToEndSingleStrategy.class, v -> v.showEmptyState());
    }

    /**
     * The dialog opens once, and only hideFingerprintDialog is kept, so a view attached later does
     * not reopen a dialog that was already shown.
     */
    @Override
    public void showFingerprintDialog() {
        apply("showFingerprintDialog", OneExecutionStateStrategy.class, v -> v.showFingerprintDialog());
    }

    @Override
    public void hideFingerprintDialog() {
        apply("hideFingerprintDialog", AddToEndSingleStrategy.class, v -> v.hideFingerprintDialog());
    }

    @Override
    public void showEmailSent() {
        apply("showEmailSent", AddToEndSingleStrategy.class, v -> v.showEmailSent());
    }

    @Override
    public void hideEmailSent() {
        apply("hideEmailSent", AddToEndSingleStrategy.class, v -> v.hideEmailSent());
    }

    @Override
    public void setPasswordVisible(boolean visible) {
        apply("setPasswordVisible", AddToEndSingleStrategy.class, v -> v.setPasswordVisible(visible));
    }

    @Override
    public void showPasswordError(String error) {
        apply("showPasswordError", AddToEndSingleStrategy.class, v -> v.showPasswordError(error));
    }

    @Override
    public void clearPassword() {
        apply("clearPassword", AddToEndSingleStrategy.class, v -> v.clearPassword());
    }

    @Override
    public void showEmailError(String error) {
        apply("showEmailError", AddToEndSingleStrategy.class, v -> v.showEmailError(error));
    }

    @Override
    public void showPasswordChangeDialog() {
        apply("showPasswordChangeDialog", OneExecutionStateStrategy.class, v -> v.showPasswordChangeDialog());
    }

    @Override
    public void setSaveEnabled(boolean saveEnabled) {
        apply("setSaveEnabled", AddToEndSingleStrategy.class, v -> v.setSaveEnabled(saveEnabled));
    }

    @Override
    public void showRestoreDialog() {
        apply("showRestoreDialog", OneExecutionStateStrategy.class, v -> v.showRestoreDialog());
    }

    @Override
    public void hideRestoreDialog() {
        apply("hideRestoreDialog", AddToEndSingleStrategy.class, v -> v.hideRestoreDialog());
    }

    /**
     * All four arguments are captured in the lambda, so a pending unlock request reaches a view
     * that attaches later with the same request code and flags.
     */
    @Override
    public void showUnlockWithPassword(int requestCode, AuthenticationModel authenticationModel, boolean enableFingerprint, boolean newPasswordValidation) {
        apply("showUnlockWithPassword", OneExecutionStateStrategy.class, v -> v.showUnlockWithPassword(requestCode, authenticationModel, enableFingerprint, newPasswordValidation));
    }

    @Override
    public void showTargetDetails(HelpItem helpItem) {
        apply("showTargetDetails", AddToEndSingleStrategy.class, v -> v.showTargetDetails(helpItem));
    }

    /**
     * The model and the message travel together in one command, so a replay shows the pair as it
     * was last sent.
     */
    @Override
    public void showAuthenticationModel(AuthenticationModel model, String message) {
        apply("showAuthenticationModel", AddToEndSingleStrategy.class, v -> v.showAuthenticationModel(model, message));
    }

    @Override
    public void hideTargetDetails(HelpItem helpItem) {
        apply("hideTargetDetails", AddToEndSingleStrategy.class, v -> v.hideTargetDetails(helpItem));
    }
}
