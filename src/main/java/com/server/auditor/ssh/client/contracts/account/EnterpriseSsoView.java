/*
 * Moxy view contract for enterprise single sign-on screens. The presenter shows or hides the login
 * page and progress in pairs, reports failure, cancellation and errors, and displays account
 * status, domain, email and provider details.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication;

import moxy.MvpView;

public interface EnterpriseSsoView extends MvpView {

    void showAccountStatus(int accountStatus);
    void openHelpArticle(HelpItem helpItem);

    void showSsoLoginPage();
    void hideSsoLoginPage();

    void showSsoProgress();
    void hideSsoProgress();

    /**
     * Passes the provider id, the authentication object and two flags together in one call.
     */
    void showSsoAuthentication(int providerId, EnterpriseSingleSignOnAuthentication authentication, boolean reauthentication, boolean isSelected);
    void showSsoLoginError();
    void showSsoError(String errorMessage);

    void onSsoFailed();
    void onSsoCancelled();

    void showSsoConfirmation();
    void closeSsoDialog();

    void showEnterpriseDomain(String domain);
    void showUserEmail(String email);

    void showSsoProviderIcon(int providerId);

}
