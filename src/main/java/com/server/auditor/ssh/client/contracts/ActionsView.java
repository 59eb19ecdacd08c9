/*
 * Moxy view callbacks for switching between sign-in, sign-up, offline and retry states and hiding
 * progress.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ActionsView extends MvpView {

    void showSignIn();

    void showSignUp();

    void hideProgress();

    void showOffline();

    void showRetry();

}
