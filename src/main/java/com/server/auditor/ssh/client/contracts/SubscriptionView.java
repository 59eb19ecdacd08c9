/*
 * Moxy view callbacks for subscription offers: a discount, period details, purchase success,
 * hiding the trial banner and a renew dialog.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo;

import moxy.MvpView;

public interface SubscriptionView extends MvpView {

    void showDiscount(int discount);
    void showSubscriptionPeriod(SubscriptionPeriodInfo subscriptionPeriodInfo);
    void showPurchaseSuccess();
    void hideTrialBanner();
    void showRenewDialog();
}
