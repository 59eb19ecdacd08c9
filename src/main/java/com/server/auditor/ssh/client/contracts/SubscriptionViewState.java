/*
 * Delivers subscription screen updates through five named ViewCommand subclasses, one per public
 * method. Each method builds its command, queues it with beforeApply, calls the matching method
 * directly on every attached view, then calls afterApply. The discount, period, purchase-success
 * and trial-banner commands stay queued, each new one replacing the older one of its class, so a
 * recreated view is restored. The renew dialog command is removed once it has run.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for SubscriptionView: each call is recorded in viewCommands before delivery, so a view
 * attached later gets the commands its strategies kept.
 */
public class SubscriptionViewState extends MvpViewState<SubscriptionView> implements SubscriptionView {

    /**
     * For example, showDiscount(20) followed by showDiscount(30) leaves only the
     * ShowDiscountCommand holding 30 in the queue, so a view attached afterwards receives 30
     * alone.
     */
    @Override
    public void showDiscount(int discount) {
        ShowDiscountCommand command = new ShowDiscountCommand(discount);
        viewCommands.beforeApply(command);
        // With no view attached, the command stays queued and afterApply is skipped; the command
        // is applied when a view attaches.
        if (hasNotView()) {
            return;
        }
        for (SubscriptionView view : views) {
            view.showDiscount(discount);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSubscriptionPeriod(SubscriptionPeriodInfo subscriptionPeriodInfo) {
        ShowSubscriptionPeriodCommand command = new ShowSubscriptionPeriodCommand(subscriptionPeriodInfo);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SubscriptionView view : views) {
            view.showSubscriptionPeriod(subscriptionPeriodInfo);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showPurchaseSuccess() {
        ShowPurchaseSuccessCommand command = new ShowPurchaseSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SubscriptionView view : views) {
            view.showPurchaseSuccess();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideTrialBanner() {
        HideTrialBannerCommand command = new HideTrialBannerCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SubscriptionView view : views) {
            view.hideTrialBanner();
        }
        viewCommands.afterApply(command);
    }

    /**
     * This is the only command here that uses OneExecutionStateStrategy. Without a view, it waits
     * in the queue and runs once on attach. With views attached, afterApply removes it after
     * delivery, so a recreated view does not reopen the dialog.
     */
    @Override
    public void showRenewDialog() {
        ShowRenewDialogCommand command = new ShowRenewDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SubscriptionView view : views) {
            view.showRenewDialog();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The payload is a public final field, so the queued command replays exactly the value it was
     * created with.
     */
    public class ShowDiscountCommand extends ViewCommand<SubscriptionView> {
        public final int discount;
        ShowDiscountCommand(int discount) {
            super("showDiscount", AddToEndSingleStrategy.class);
            this.discount = discount;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showDiscount(discount);
        }
    }

    /**
     * Keeps the SubscriptionPeriodInfo reference as it was passed; replay hands that same object
     * to the view.
     */
    public class ShowSubscriptionPeriodCommand extends ViewCommand<SubscriptionView> {
        public final SubscriptionPeriodInfo subscriptionPeriodInfo;
        ShowSubscriptionPeriodCommand(SubscriptionPeriodInfo subscriptionPeriodInfo) {
            super("showSubscriptionPeriod", AddToEndSingleStrategy.class);
            this.subscriptionPeriodInfo = subscriptionPeriodInfo;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSubscriptionPeriod(subscriptionPeriodInfo);
        }
    }

    public class ShowPurchaseSuccessCommand extends ViewCommand<SubscriptionView> {
        ShowPurchaseSuccessCommand() {
            super("showPurchaseSuccess", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showPurchaseSuccess();
        }
    }

    public class HideTrialBannerCommand extends ViewCommand<SubscriptionView> {
        HideTrialBannerCommand() {
            super("hideTrialBanner", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.hideTrialBanner();
        }
    }

    public class ShowRenewDialogCommand extends ViewCommand<SubscriptionView> {
        ShowRenewDialogCommand() {
            super("showRenewDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showRenewDialog();
        }
    }
}
