/*
 * Moxy view state for the email authentication flow. Every method passes a tag, a strategy and a
 * lambda or method reference to the private apply, which queues a ViewCommand and calls the view
 * method on each attached view. The helper replaces AddToEndSingleStrategy with
 * AddToEndSingleTagStrategy, so kept commands replace one another by tag. Two pairs of methods
 * share a tag, so each pair keeps only its latest call. The authentication dialog, its result and
 * error, onFailure, keyboard moves and navigation run once.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: screen state is kept (the last
// of each kind) for a view that attaches later, navigation runs once.
public class EmailAuthenticationViewState extends MvpViewState<EmailAuthenticationView> implements EmailAuthenticationView {

    /**
     * All commands created here share one anonymous class, so keying by tag is what lets each tag
     * keep its own latest command.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<EmailAuthenticationView> call) {
        // OneExecutionStateStrategy passes through unchanged; only the kept-state strategy is
        // swapped.
        Class<? extends StateStrategy> resolved = strategy == AddToEndSingleStrategy.class ? AddToEndSingleTagStrategy.class : strategy;
        ViewCommand<EmailAuthenticationView> command = new ViewCommand<EmailAuthenticationView>(tag, resolved) {
            @Override
            public void apply(EmailAuthenticationView view) {
                call.accept(view);
            }
        };
        viewCommands.beforeApply(command);
        // Skipping afterApply when no view is attached keeps a one-time command queued until a
        // view attaches and receives it.
        if (hasNotView()) return;
        for (EmailAuthenticationView view : views) {
            call.accept(view);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailAuthenticationDialog(int title, EmailAuthentication emailAuth, boolean isResendAction, boolean isCancelable) {
        apply("showEmailAuthenticationDialog", OneExecutionStateStrategy.class, v -> v.showEmailAuthenticationDialog(title, emailAuth, isResendAction, isCancelable));
    }

    @Override
    public void showErrorMessage(int title) {
        apply("showErrorMessage", AddToEndSingleStrategy.class, v -> v.showErrorMessage(title));
    }

    @Override
    public void showHelp(HelpItem helpItem) {
        apply("showHelp", AddToEndSingleStrategy.class, v -> v.showHelp(helpItem));
    }

    /**
     * Shares the "progress" tag with hideProgress. showProgress followed by hideProgress leaves
     * only hideProgress queued, so a view attached afterwards gets only the hide call.
     */
    @Override
    public void showProgress() {
        apply("progress", AddToEndSingleStrategy.class, EmailAuthenticationView::showProgress);
    }

    @Override
    public void hideProgress() {
        apply("progress", AddToEndSingleStrategy.class, EmailAuthenticationView::hideProgress);
    }

    @Override
    public void setLoading(boolean loading) {
        apply("setLoading", AddToEndSingleStrategy.class, v -> v.setLoading(loading));
    }

    @Override
    public void showEmailAuthenticationResult(int title, EmailAuthentication emailAuth, boolean isResendAction, boolean isCancelable) {
        apply("showEmailAuthenticationResult", OneExecutionStateStrategy.class, v -> v.showEmailAuthenticationResult(title, emailAuth, isResendAction, isCancelable));
    }

    /**
     * onSuccess is kept and replayed to a later view, while onFailure below runs once.
     */
    @Override
    public void onSuccess() {
        apply("onSuccess", AddToEndSingleStrategy.class, EmailAuthenticationView::onSuccess);
    }

    @Override
    public void onFailure() {
        apply("onFailure", OneExecutionStateStrategy.class, EmailAuthenticationView::onFailure);
    }

    /**
     * resendCode and confirmEmail share the "checking" tag, so only the later of the two is kept
     * for replay. For example, resendCode then confirmEmail replays confirmEmail alone.
     */
    @Override
    public void resendCode() {
        apply("checking", AddToEndSingleStrategy.class, EmailAuthenticationView::resendCode);
    }

    @Override
    public void confirmEmail() {
        apply("checking", AddToEndSingleStrategy.class, EmailAuthenticationView::confirmEmail);
    }

    /**
     * cancel and close are kept under their own tags, so a view attached after either call
     * receives it again.
     */
    @Override
    public void cancel() {
        apply("cancel", AddToEndSingleStrategy.class, EmailAuthenticationView::cancel);
    }

    @Override
    public void close() {
        apply("close", AddToEndSingleStrategy.class, EmailAuthenticationView::close);
    }

    @Override
    public void showEmailAuthenticationError(int title, EmailAuthentication emailAuth, boolean isResendAction, boolean isCancelable) {
        apply("showEmailAuthenticationError", OneExecutionStateStrategy.class, v -> v.showEmailAuthenticationError(title, emailAuth, isResendAction, isCancelable));
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        apply("setSaveEnabled", AddToEndSingleStrategy.class, v -> v.setSaveEnabled(enabled));
    }

    @Override
    public void showWarning() {
        apply("showWarning", AddToEndSingleStrategy.class, v -> v.showWarning());
    }

    @Override
    public void showEmailError() {
        apply("showEmailError", AddToEndSingleStrategy.class, v -> v.showEmailError());
    }

    @Override
    public void showLoading() {
        apply("showLoading", AddToEndSingleStrategy.class, v -> v.showLoading());
    }

    @Override
    public void showNextStep() {
        apply("showNextStep", AddToEndSingleStrategy.class, v -> v.showNextStep());
    }

    @Override
    public void showKeyboard() {
        apply("showKeyboard", OneExecutionStateStrategy.class, v -> v.showKeyboard());
    }

    @Override
    public void hideKeyboard() {
        apply("hideKeyboard", OneExecutionStateStrategy.class, v -> v.hideKeyboard());
    }

    /**
     * showSuccess keeps its three values for replay, while the navigation calls that follow carry
     * similar values but run once.
     */
    @Override
    public void showSuccess(int flowType, boolean isNewUser, boolean canSkip) {
        apply("showSuccess", AddToEndSingleStrategy.class, v -> v.showSuccess(flowType, isNewUser, canSkip));
    }

    /**
     * Each navigation target has its own tag and runs once, so a recreated view is not sent to
     * setup a second time.
     */
    @Override
    public void navigateToSetupVault(int flowType, EmailAuthentication emailAuth, boolean canSkip, boolean isNewUser) {
        apply("navigateToSetupVault", OneExecutionStateStrategy.class, v -> v.navigateToSetupVault(flowType, emailAuth, canSkip, isNewUser));
    }

    @Override
    public void navigateToSetupTalmeLioWithEmail(int flowType, EmailAuthentication emailAuth, boolean canSkip, boolean isNewUser) {
        apply("navigateToSetupTalmeLioWithEmail", OneExecutionStateStrategy.class, v -> v.navigateToSetupTalmeLioWithEmail(flowType, emailAuth, canSkip, isNewUser));
    }

    @Override
    public void navigateToSetupTalmeLioByEmail(int flowType, EmailAuthentication emailAuth, boolean canSkip, boolean isNewUser) {
        apply("navigateToSetupTalmeLioByEmail", OneExecutionStateStrategy.class, v -> v.navigateToSetupTalmeLioByEmail(flowType, emailAuth, canSkip, isNewUser));
    }

    @Override
    public void navigateBack() {
        apply("navigateBack", OneExecutionStateStrategy.class, v -> v.navigateBack());
    }

    @Override
    public void closeScreen() {
        apply("closeScreen", OneExecutionStateStrategy.class, v -> v.closeScreen());
    }
}
