/*
 * Moxy view contract for an email sign-in screen: its presenter shows password errors, email
 * authentication data, progress and help, and moves forward or back.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface EmailSignInView extends MvpView {
    void showPasswordError(String error);
    void showEmailAuthentication(EmailAuthentication authentication);
    void showProgress();
    void hideProgress();
    void navigateToNext();
    void navigateBack();
    void showHelpItem(HelpItem help);
}
