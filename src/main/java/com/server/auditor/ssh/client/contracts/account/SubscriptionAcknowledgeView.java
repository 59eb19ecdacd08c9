/*
 * Moxy view contract for acknowledging a subscription purchase: the presenter sets up the view,
 * passes purchase info to acknowledge, ends progress, and opens a thanks or error screen.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;

import moxy.MvpView;

public interface SubscriptionAcknowledgeView extends MvpView{
    void acknowledgeSubscription(AcknowledgeSubscriptionInfo subscriptionInfo);
    void navigateToThanksForPurchaseScreen();
    void initView();
    void navigateToErrorScreen();
    void completeProgressView();
}
