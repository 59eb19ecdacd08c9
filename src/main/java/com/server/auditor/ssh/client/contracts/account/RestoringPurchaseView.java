package com.server.auditor.ssh.client.contracts.account;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that restores the store account's purchases while a progress line runs.
 */
public interface RestoringPurchaseView extends MvpView {
    void startRestore();
    void observePurchaseState();
    void completeProgress();
    void navigateToEndOfTrial();
    void navigateToSubscription();
}
