package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view for the business vaults request-info screen.
 */
public interface ActivityHelper extends MvpView {

    void initView();

    void showRequestInfo();

}
