package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract of the introductory offer's congratulations screen.
 */
public interface IntroductoryOfferCongratulationsView extends MvpView {
    void onViewReady();
    void startAnimation();
    void showOfferType(IntroductoryOfferGranted offerType);
    void showAccessDays(Integer days);
    void finishWithResult(int resultCode);
}
