package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the manual TOTP setup step: the secret to copy into an authenticator app.
 */
public interface TwoFactorCopyView extends MvpView {

    void showAccount(String issuer, String email, String providerCode);
    void showSecret();
    void showProviderCode(String providerCode);
    void showCode(String token);
    void showCopied();
    void copyToClipboard(String text);
    void showCompleted();
    void showError();
}
