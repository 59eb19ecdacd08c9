package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the backup and sync promo's first page: it opens the desktop-app promo and shows
 * the progress animation while the promo is prepared.
 */
public interface DesktopPromoView extends MvpView {
    void navigateToDesktopPromoScreen();
    void initView();
    void startProgressAnimation();
}
