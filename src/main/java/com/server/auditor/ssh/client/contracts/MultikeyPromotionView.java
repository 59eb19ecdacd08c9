/*
 * Lists the calls a presenter makes on the multikey promotion screen.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/** The multikey feature promotion. */
public interface MultikeyPromotionView extends MvpView {
    void initView();
    void showPromotion();
    void showPromotionDetails();
}
