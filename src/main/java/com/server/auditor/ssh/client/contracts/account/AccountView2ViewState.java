/*
 * Moxy view state for a multi-step account form. Every method hands a tag, a strategy and a lambda
 * or method reference to the private apply, which queues a ViewCommand and invokes the call on
 * each attached view. Flags, the title resource, the message, the login and password errors and
 * hideProgress use AddToEndSingleStrategy, so a recreated view gets the latest of each. One-off
 * actions such as dialogs, finishing, clearing and resetting fields, the email error and the
 * enterprise name use OneExecutionStateStrategy, so a view does not receive them again after they
 * have run.
 */
package com.server.auditor.ssh.client.contracts.account;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: the form's state is kept (the
// last of each kind) for a view that attaches later; dialogs, navigation and requests run once.
public class AccountView2ViewState extends MvpViewState<AccountView2> implements AccountView2 {

    /**
     * The command wraps the same consumer that is called below, so a replay runs exactly what the
     * attached views received, with the captured arguments.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<AccountView2> call) {
        ViewCommand<AccountView2> command = new ViewCommand<AccountView2>(tag, strategy) {
            @Override
            public void apply(AccountView2 view) {
                call.accept(view);
            }
        };
        viewCommands.beforeApply(command);
        // With no view attached, the command stays queued and afterApply is skipped. Moxy replays
        // it when a view attaches, and a one-time command is dropped after that replay.
        if (hasNotView()) return;
        for (AccountView2 view : views) {
            call.accept(view);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        apply("setLoadingVisible", AddToEndSingleStrategy.class, v -> v.setLoadingVisible(isVisible));
    }

    @Override
    public void showMessage(String msg) {
        apply("showMessage", AddToEndSingleStrategy.class, v -> v.showMessage(msg));
    }

    @Override
    public void hideKeyboard() {
        apply("hideKeyboard", OneExecutionStateStrategy.class, AccountView2::hideKeyboard);
    }

    @Override
    public void showSuccess() {
        apply("showSuccess", OneExecutionStateStrategy.class, AccountView2::showSuccess);
    }

    @Override
    public void clearFields() {
        apply("clearFields", OneExecutionStateStrategy.class, AccountView2::clearFields);
    }

    @Override
    public void setNextEnabled(boolean isEnabled) {
        apply("setNextEnabled", AddToEndSingleStrategy.class, v -> v.setNextEnabled(isEnabled));
    }

    @Override
    public void showLoginError(String msg) {
        apply("showLoginError", AddToEndSingleStrategy.class, v -> v.showLoginError(msg));
    }

    /**
     * The email error runs once, while the login and password errors are kept. After recreation,
     * only those two can reappear.
     */
    @Override
    public void showEmailError(String msg) {
        apply("showEmailError", OneExecutionStateStrategy.class, v -> v.showEmailError(msg));
    }

    @Override
    public void setLoading(boolean show) {
        apply("setLoading", AddToEndSingleStrategy.class, v -> v.setLoading(show));
    }

    @Override
    public void showPasswordError(String msg) {
        apply("showPasswordError", AddToEndSingleStrategy.class, v -> v.showPasswordError(msg));
    }

    @Override
    public void showErrorCode(Integer code) {
        apply("showErrorCode", OneExecutionStateStrategy.class, v -> v.showErrorCode(code));
    }

    @Override
    public void showSupportDialog() {
        apply("showSupportDialog", OneExecutionStateStrategy.class, AccountView2::showSupportDialog);
    }

    @Override
    public void setSaveButtonEnabled(boolean isEnabled) {
        apply("setSaveButtonEnabled", AddToEndSingleStrategy.class, v -> v.setSaveButtonEnabled(isEnabled));
    }

    @Override
    public void showCancelDialog() {
        apply("showCancelDialog", OneExecutionStateStrategy.class, AccountView2::showCancelDialog);
    }

    @Override
    public void showDiscardChangesDialog() {
        apply("showDiscardChangesDialog", OneExecutionStateStrategy.class, AccountView2::showDiscardChangesDialog);
    }

    /**
     * Runs once, so a view recreated after the screen finished is not closed again by replay.
     */
    @Override
    public void finishScreen() {
        apply("finishScreen", OneExecutionStateStrategy.class, AccountView2::finishScreen);
    }

    @Override
    public void showEmptyState() {
        apply("showEmptyState", OneExecutionStateStrategy.class, AccountView2::showEmptyState);
    }

    @Override
    public void resetForm() {
        apply("resetForm", OneExecutionStateStrategy.class, AccountView2::resetForm);
    }

    @Override
    public void setCheckboxChecked(boolean isChecked) {
        apply("setCheckboxChecked", AddToEndSingleStrategy.class, v -> v.setCheckboxChecked(isChecked));
    }

    /**
     * Runs once: the item id and both flags are captured for this single delivery and are not
     * restored on recreation.
     */
    @Override
    public void updateItemState(int itemId, boolean isNextEnabled, boolean isLoading) {
        apply("updateItemState", OneExecutionStateStrategy.class, v -> v.updateItemState(itemId, isNextEnabled, isLoading));
    }

    @Override
    public void hideProgress() {
        apply("hideProgress", AddToEndSingleStrategy.class, AccountView2::hideProgress);
    }

    @Override
    public void showTitleRes(int titleResId) {
        apply("showTitleRes", AddToEndSingleStrategy.class, v -> v.showTitleRes(titleResId));
    }

    /**
     * Tagged "processing", a tag it shares with showBiometricPrompt. Under
     * OneExecutionStateStrategy the shared tag does not make one command replace the other, so
     * each is queued and run once.
     */
    @Override
    public void showPasswordFields() {
        apply("processing", OneExecutionStateStrategy.class, AccountView2::showPasswordFields);
    }

    @Override
    public void showStatusMessage(int messageResId) {
        apply("showStatusMessage", OneExecutionStateStrategy.class, v -> v.showStatusMessage(messageResId));
    }

    @Override
    public void showTermsOfService() {
        apply("showTermsOfService", OneExecutionStateStrategy.class, AccountView2::showTermsOfService);
    }

    @Override
    public void showPrivacyPolicy() {
        apply("showPrivacyPolicy", OneExecutionStateStrategy.class, AccountView2::showPrivacyPolicy);
    }

    /**
     * Showing and hiding the enterprise name both run once, so neither is replayed to a view that
     * attaches later.
     */
    @Override
    public void showEnterpriseName(String enterpriseName) {
        apply("showEnterpriseName", OneExecutionStateStrategy.class, v -> v.showEnterpriseName(enterpriseName));
    }

    @Override
    public void hideEnterpriseName() {
        apply("hideEnterpriseName", OneExecutionStateStrategy.class, AccountView2::hideEnterpriseName);
    }

    @Override
    public void showRetryButton() {
        apply("showRetryButton", OneExecutionStateStrategy.class, AccountView2::showRetryButton);
    }

    @Override
    public void showBiometricPrompt() {
        apply("processing", OneExecutionStateStrategy.class, AccountView2::showBiometricPrompt);
    }
}
