package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract of the backup and sync promo pages (BackUpAndSyncPromoScreenPresenter): the
 * secure sync setup page, the secure vault page, and the end of the promo.
 */
public interface SecureSyncView extends MvpView {
    void navigateToSecureSyncSetupScreen();
    void navigateToSecureVaultScreen();
    void initView();
    void finishFlow();
}
