/*
 * Moxy view contract to initialise, open account creation with an SSO flag, or close.
 */
package com.server.auditor.ssh.client.contracts.account;

import moxy.MvpView;

public interface AccountFlowView extends MvpView {

    void initView();

    void navigateToCreateAccountScreen(boolean isStartedFromSso);

    void closeFlow();

}
