package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract of the introductory offer's service-unavailable screen: retry goes back to
 * the screen that failed, declining closes the flow.
 */
public interface IntroductoryOfferServiceUnavailableView extends MvpView {
    void initView();
    void returnRetryResult();
    void closeWithResult();
}
