/*
 * Turns each EmailAuthView call into a Moxy ViewCommand, records it in the inherited viewCommands
 * queue and, when views are attached, calls the same method on each of them. Every method goes
 * through one private apply helper with a tag equal to its own name, so replacement is keyed by
 * that tag. All calls but closeEmailScreen keep only their newest instance for replay to a view
 * that attaches later. closeEmailScreen stays queued until it has been delivered once and is then
 * dropped.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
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
public class EmailAuthViewState extends MvpViewState<EmailAuthView> implements EmailAuthView {

    /**
     * Every command built here is an instance of the one anonymous class declared below.
     * AddToEndSingleStrategy drops earlier commands of the same class, so it would leave only the
     * single newest command of any kind; mapping it to AddToEndSingleTagStrategy drops by tag
     * instead. For example, showEmail("a"), showEmailHint("h"), showEmail("b") leaves
     * showEmailHint then showEmail("b") recorded. Other strategies pass through unchanged.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<EmailAuthView> call) {
        ViewCommand<EmailAuthView> command = new ViewCommand<EmailAuthView>(tag,
                strategy == AddToEndSingleStrategy.class ? AddToEndSingleTagStrategy.class : strategy) {
            @Override
            public void apply(EmailAuthView view) {
                // Used when the queue replays the command to a view attaching later; the live path
                // below calls the consumer directly.
                call.accept(view);
            }
        };
        // Recording comes first, so the command is kept even when no view is attached and the
        // method returns early.
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EmailAuthView view : views) {
            call.accept(view);
        }
        // Lets the strategy finish its bookkeeping after delivery; for OneExecutionStateStrategy
        // this removes the command so it is not replayed. It is skipped when there is no view,
        // which keeps a one-time command queued for the next view.
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailTitle(String title) {
        apply("showEmailTitle", AddToEndSingleStrategy.class, v -> v.showEmailTitle(title));
    }

    @Override
    public void showEmail(String email) {
        apply("showEmail", AddToEndSingleStrategy.class, v -> v.showEmail(email));
    }

    @Override
    public void showEmailLabel(String label) {
        apply("showEmailLabel", AddToEndSingleStrategy.class, v -> v.showEmailLabel(label));
    }

    @Override
    public void showEmailHint(String hint) {
        apply("showEmailHint", AddToEndSingleStrategy.class, v -> v.showEmailHint(hint));
    }

    @Override
    public void showEmailPassword() {
        apply("showEmailPassword", AddToEndSingleStrategy.class, v -> v.showEmailPassword());
    }

    @Override
    public void showEmailCode(Integer size) {
        apply("showEmailCode", AddToEndSingleStrategy.class, v -> v.showEmailCode(size));
    }

    @Override
    public void showEmailForm() {
        apply("showEmailForm", AddToEndSingleStrategy.class, v -> v.showEmailForm());
    }

    @Override
    public void hideEmailForm() {
        apply("hideEmailForm", AddToEndSingleStrategy.class, v -> v.hideEmailForm());
    }

    @Override
    public void showEmailDone() {
        apply("showEmailDone", AddToEndSingleStrategy.class, v -> v.showEmailDone());
    }

    @Override
    public void hideEmailDone() {
        apply("hideEmailDone", AddToEndSingleStrategy.class, v -> v.hideEmailDone());
    }

    @Override
    public void showEmailLoading() {
        apply("showEmailLoading", AddToEndSingleStrategy.class, v -> v.showEmailLoading());
    }

    @Override
    public void hideEmailLoading() {
        apply("hideEmailLoading", AddToEndSingleStrategy.class, v -> v.hideEmailLoading());
    }

    @Override
    public void showEmailSent() {
        apply("showEmailSent", AddToEndSingleStrategy.class, v -> v.showEmailSent());
    }

    @Override
    public void showEmailRetry() {
        apply("showEmailRetry", AddToEndSingleStrategy.class, v -> v.showEmailRetry());
    }

    @Override
    public void showEmailTimer() {
        apply("showEmailTimer", AddToEndSingleStrategy.class, v -> v.showEmailTimer());
    }

    @Override
    public void setEmailEnabled(boolean enabled) {
        apply("setEmailEnabled", AddToEndSingleStrategy.class, v -> v.setEmailEnabled(enabled));
    }

    @Override
    public void setEmailVisible(boolean trust) {
        apply("setEmailVisible", AddToEndSingleStrategy.class, v -> v.setEmailVisible(trust));
    }

    @Override
    public void setEmailResultListener(HelpItem helpItem) {
        apply("setEmailResultListener", AddToEndSingleStrategy.class, v -> v.setEmailResultListener(helpItem));
    }

    @Override
    public void showEmailError(String string) {
        apply("showEmailError", AddToEndSingleStrategy.class, v -> v.showEmailError(string));
    }

    /**
     * The only one-time command here: an attached view closes now, and with no view attached the
     * close waits for the next view and is then dropped.
     */
    @Override
    public void closeEmailScreen() {
        apply("closeEmailScreen", OneExecutionStateStrategy.class, v -> v.closeEmailScreen());
    }

    @Override
    public void showAuthResult(AuthenticationModel result, String relationId) {
        apply("showAuthResult", AddToEndSingleStrategy.class, v -> v.showAuthResult(result, relationId));
    }

    @Override
    public void showEmailToken(String token) {
        apply("showEmailToken", AddToEndSingleStrategy.class, v -> v.showEmailToken(token));
    }

    /**
     * showAuthResult and showEmailAuthResult have separate tags, so both results can be held for
     * replay at the same time.
     */
    @Override
    public void showEmailAuthResult(EmailAuthentication result, String relationId) {
        apply("showEmailAuthResult", AddToEndSingleStrategy.class, v -> v.showEmailAuthResult(result, relationId));
    }
}
