/*
 * Moxy view contract for initialising, going back, logging out and opening the sign-in chooser.
 */
package com.server.auditor.ssh.client.contracts.account;

import moxy.MvpView;

public interface NavigationView2 extends MvpView {

    void initView();

    void navigateBack();

    void makeLogout();

    void navigateToSignInChooserScreen();
}
