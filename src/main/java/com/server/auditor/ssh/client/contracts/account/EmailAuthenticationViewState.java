package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: screen state is kept (the last
// of each kind) for a view that attaches later, navigation runs once.
public class EmailAuthenticationViewState extends MvpViewState<EmailAuthenticationView> implements EmailAuthenticationView {

    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<EmailAuthenticationView> call) {
        ViewCommand<EmailAuthenticationView> command = new ViewCommand<EmailAuthenticationView>(tag, strategy) {
            @Override
            public void apply(EmailAuthenticationView view) {
                call.accept(view);
            }
        };
        viewCommands.beforeApply(command);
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

    @Override
    public void onSuccess() {
        apply("onSuccess", AddToEndSingleStrategy.class, EmailAuthenticationView::onSuccess);
    }

    @Override
    public void onFailure() {
        apply("onFailure", OneExecutionStateStrategy.class, EmailAuthenticationView::onFailure);
    }

    @Override
    public void resendCode() {
        apply("checking", AddToEndSingleStrategy.class, EmailAuthenticationView::resendCode);
    }

    @Override
    public void confirmEmail() {
        apply("checking", AddToEndSingleStrategy.class, EmailAuthenticationView::confirmEmail);
    }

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
}
