/*
 * Sits between the subscription account presenter and its screen. Every override passes a tag, a
 * Moxy strategy and a lambda to one private helper. The helper queues the command, calls every
 * attached view and then lets the strategy finish. Calls made under AddToEndSingleStrategy remain
 * queued and are replayed to a view that attaches later. Calls made under
 * OneExecutionStateStrategy are dropped once a view has run them, or wait in the queue while no
 * view is attached. The lambdas capture the call's arguments, so a replay passes the same values
 * the presenter gave.
 */
package com.server.auditor.ssh.client.contracts.account;

import android.content.DialogInterface;
import android.net.Uri;

import com.server.auditor.ssh.client.models.SubscriptionPeriod;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

// Records view commands and forwards them to every attached view: screen state is kept (the last
// of each kind) for a view that attaches later; flows, dialogs and messages run once.
public class SubscriptionAccountViewState extends MvpViewState<SubscriptionAccountView> implements SubscriptionAccountView {

    /**
     * The call is run on the views now and is also kept inside the command for replay, so one
     * lambda serves both paths.
     */
    private void apply(String tag, Class<? extends StateStrategy> strategy, Consumer<SubscriptionAccountView> call) {
        // An anonymous ViewCommand is built on each call; its apply is what Moxy runs when it
        // replays the queue to a newly attached view.
        ViewCommand<SubscriptionAccountView> command = new ViewCommand<SubscriptionAccountView>(tag, strategy) {
            @Override
            public void apply(SubscriptionAccountView view) {
                call.accept(view);
            }
        };
        // Queued before the no-view check, so a call made while the screen is detached is not
        // lost: showSnackbar("Saved") with no view attached waits in the queue and runs when the
        // screen attaches.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, and that is what keeps a one-shot command queued until
        // a view exists.
        if (hasNotView()) return;
        // The views are called directly; this has the same effect as running command.apply on
        // each.
        for (SubscriptionAccountView view : views) {
            call.accept(view);
        }
        // For OneExecutionStateStrategy this removes the command, since every attached view has
        // run it; for AddToEndSingleStrategy it leaves the command for replay.
        viewCommands.afterApply(command);
    }

    @Override
    public void showDialog(DialogInterface dialog) {
        // One-shot, so a reattached view is not shown the same dialog again; the DialogInterface
        // stays captured in the queued command until it runs.
        apply("showDialog", OneExecutionStateStrategy.class, v -> v.showDialog(dialog));
    }

    @Override
    public void hideDialog() {
        // Kept for replay while showDialog is not, so a view attaching after a hide receives
        // hideDialog but never the earlier show.
        apply("hideDialog", AddToEndSingleStrategy.class, v -> v.hideDialog());
    }

    @Override
    public void showContent() {
        apply("showContent", AddToEndSingleStrategy.class, v -> v.showContent());
    }

    @Override
    public void setRefreshing(boolean active) {
        // The active flag is captured, so a replay passes the value given on this call.
        apply("setRefreshing", AddToEndSingleStrategy.class, v -> v.setRefreshing(active));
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
    public void showRetry() {
        apply("showRetry", OneExecutionStateStrategy.class, v -> v.showRetry());
    }

    @Override
    public void showEmptyState() {
        apply("showEmptyState", OneExecutionStateStrategy.class, v -> v.showEmptyState());
    }

    @Override
    public void showTitle(String title) {
        apply("showTitle", AddToEndSingleStrategy.class, v -> v.showTitle(title));
    }

    @Override
    public void showPrice(String price) {
        // showTitle is replayed on reattach, but this price call is one-shot, so a view attaching
        // after the price has been delivered gets the title without the price.
        apply("showPrice", OneExecutionStateStrategy.class, v -> v.showPrice(price));
    }

    @Override
    public void showEmail(String email) {
        apply("showEmail", AddToEndSingleStrategy.class, v -> v.showEmail(email));
    }

    @Override
    public void showBillingStatus(String statusLabel, boolean isPaid) {
        // The label and the paid flag travel in one command, so a replay restores them as a pair.
        apply("showBillingStatus", AddToEndSingleStrategy.class, v -> v.showBillingStatus(statusLabel, isPaid));
    }

    @Override
    public void showRenewal(String renewal, SubscriptionPeriod period) {
        apply("showRenewal", AddToEndSingleStrategy.class, v -> v.showRenewal(renewal, period));
    }

    @Override
    public void showCancelled() {
        apply("showCancelled", AddToEndSingleStrategy.class, v -> v.showCancelled());
    }

    @Override
    public void showOffer() {
        apply("showOffer", OneExecutionStateStrategy.class, v -> v.showOffer());
    }

    @Override
    public void closeScreen() {
        apply("closeScreen", OneExecutionStateStrategy.class, v -> v.closeScreen());
    }

    @Override
    public void finishScreen() {
        apply("finishScreen", OneExecutionStateStrategy.class, v -> v.finishScreen());
    }

    @Override
    public void showSnackbar(String message) {
        apply("showSnackbar", OneExecutionStateStrategy.class, v -> v.showSnackbar(message));
    }

    @Override
    public void showDialogMessage(String title, String message) {
        apply("showDialogMessage", OneExecutionStateStrategy.class, v -> v.showDialogMessage(title, message));
    }

    @Override
    public void showAdditionalInfo(String additionalInfo) {
        apply("showAdditionalInfo", AddToEndSingleStrategy.class, v -> v.showAdditionalInfo(additionalInfo));
    }

    @Override
    public void showPurchaseConfirmation(String message, SubscriptionPeriod period) {
        // Kept for replay with its message and period, unlike showPurchaseProgress, which runs
        // only once.
        apply("showPurchaseConfirmation", AddToEndSingleStrategy.class, v -> v.showPurchaseConfirmation(message, period));
    }

    @Override
    public void clearInput() {
        apply("clearInput", AddToEndSingleStrategy.class, v -> v.clearInput());
    }

    @Override
    public void showSubscriptionError(String message, SubscriptionPeriod period) {
        // Kept, so the same error message and period are shown again when a view reattaches.
        apply("showSubscriptionError", AddToEndSingleStrategy.class, v -> v.showSubscriptionError(message, period));
    }

    @Override
    public void showPurchaseProgress() {
        apply("showPurchaseProgress", OneExecutionStateStrategy.class, v -> v.showPurchaseProgress());
    }

    @Override
    public void showHelpMessage(String message) {
        apply("showHelpMessage", OneExecutionStateStrategy.class, v -> v.showHelpMessage(message));
    }

    @Override
    public void showTrialEnded() {
        apply("showTrialEnded", AddToEndSingleStrategy.class, v -> v.showTrialEnded());
    }

    @Override
    public void showProgress() {
        // showProgress and hideDialogProgress are one-shot while showLoading and hideLoading are
        // kept, so only the loading calls are restored on reattach.
        apply("showProgress", OneExecutionStateStrategy.class, v -> v.showProgress());
    }

    @Override
    public void hideDialogProgress() {
        apply("hideDialogProgress", OneExecutionStateStrategy.class, v -> v.hideDialogProgress());
    }

    @Override
    public void dismissDialog() {
        apply("dismissDialog", OneExecutionStateStrategy.class, v -> v.dismissDialog());
    }

    @Override
    public void navigateBack() {
        apply("navigateBack", OneExecutionStateStrategy.class, v -> v.navigateBack());
    }

    @Override
    public void openLink(Uri uri) {
        // The Uri is captured, and because the call is one-shot the link is not opened again after
        // a view reattaches.
        apply("openLink", OneExecutionStateStrategy.class, v -> v.openLink(uri));
    }

    @Override
    public void showSignOutDialog() {
        apply("showSignOutDialog", OneExecutionStateStrategy.class, v -> v.showSignOutDialog());
    }

    @Override
    public void showCredentials(String email, String username) {
        apply("showCredentials", AddToEndSingleStrategy.class, v -> v.showCredentials(email, username));
    }

    @Override
    public void showMessage(String email) {
        apply("showMessage", AddToEndSingleStrategy.class, v -> v.showMessage(email));
    }

    @Override
    public void showUsername(String username) {
        apply("showUsername", AddToEndSingleStrategy.class, v -> v.showUsername(username));
    }

    @Override
    public void showWarning(String username) {
        // One-shot, whereas showErrorText is kept, so a reattached view sees the error text but
        // not the warning.
        apply("showWarning", OneExecutionStateStrategy.class, v -> v.showWarning(username));
    }

    @Override
    public void showErrorText(int visibility, String username) {
        apply("showErrorText", AddToEndSingleStrategy.class, v -> v.showErrorText(visibility, username));
    }

    @Override
    public void showToast(String message) {
        // A toast shows once; a view attaching after it has run does not repeat it.
        apply("showToast", OneExecutionStateStrategy.class, v -> v.showToast(message));
    }

    @Override
    public void showPromo(String statusLabel) {
        apply("showPromo", AddToEndSingleStrategy.class, v -> v.showPromo(statusLabel));
    }

    @Override
    public void setButtonEnabled(boolean isEnable) {
        // The enabled flag is captured and kept, so a recreated screen gets the button state set
        // by this call.
        apply("setButtonEnabled", AddToEndSingleStrategy.class, v -> v.setButtonEnabled(isEnable));
    }

    @Override
    public void showEmptyList() {
        apply("showEmptyList", OneExecutionStateStrategy.class, v -> v.showEmptyList());
    }

    @Override
    public void resetForm() {
        apply("resetForm", OneExecutionStateStrategy.class, v -> v.resetForm());
    }

    @Override
    public void hideKeyboard() {
        apply("hideKeyboard", OneExecutionStateStrategy.class, v -> v.hideKeyboard());
    }

    @Override
    public void showRestore() {
        apply("showRestore", OneExecutionStateStrategy.class, v -> v.showRestore());
    }

    @Override
    public void showSuccess() {
        apply("showSuccess", OneExecutionStateStrategy.class, v -> v.showSuccess());
    }

    @Override
    public void showStatusCode(int statusCode) {
        apply("showStatusCode", OneExecutionStateStrategy.class, v -> v.showStatusCode(statusCode));
    }

    @Override
    public void initView() {
        // Kept, so a view that attaches later is initialized by replay without the presenter
        // calling initView again.
        apply("initView", AddToEndSingleStrategy.class, v -> v.initView());
    }

    @Override
    public void openChangeEmail() {
        apply("openChangeEmail", OneExecutionStateStrategy.class, v -> v.openChangeEmail());
    }

    @Override
    public void openEndOfTrial() {
        // Navigation such as this is one-shot, so a screen restored after navigating does not
        // navigate a second time.
        apply("openEndOfTrial", OneExecutionStateStrategy.class, v -> v.openEndOfTrial());
    }

    @Override
    public void openOnboarding() {
        apply("openOnboarding", OneExecutionStateStrategy.class, v -> v.openOnboarding());
    }

    @Override
    public void openPremiumUpgrade() {
        apply("openPremiumUpgrade", OneExecutionStateStrategy.class, v -> v.openPremiumUpgrade());
    }

    @Override
    public void setSubscriptionText(String infoSubtitle) {
        apply("setSubscriptionText", AddToEndSingleStrategy.class, v -> v.setSubscriptionText(infoSubtitle));
    }

    @Override
    public void showEducationSubscription(String message) {
        apply("showEducationSubscription", AddToEndSingleStrategy.class, v -> v.showEducationSubscription(message));
    }

    @Override
    public void showEmailVerification() {
        // One-shot like the other open calls; verification is not shown again on reattach.
        apply("showEmailVerification", OneExecutionStateStrategy.class, v -> v.showEmailVerification());
    }

    @Override
    public void showExpiredSubscription(String message) {
        apply("showExpiredSubscription", AddToEndSingleStrategy.class, v -> v.showExpiredSubscription(message));
    }

    @Override
    public void showLastSyncDate(String syncDate) {
        // The date string goes to the view exactly as given; no formatting happens here.
        apply("showLastSyncDate", AddToEndSingleStrategy.class, v -> v.showLastSyncDate(syncDate));
    }

    @Override
    public void showSubscriptionInfo(String title) {
        apply("showSubscriptionInfo", AddToEndSingleStrategy.class, v -> v.showSubscriptionInfo(title));
    }

    @Override
    public void showTeamOwnerInfo(String title, String ownerName) {
        // Title and owner name come from the same captured call and are replayed together.
        apply("showTeamOwnerInfo", AddToEndSingleStrategy.class, v -> v.showTeamOwnerInfo(title, ownerName));
    }
}
