/*
 * Declares the Moxy view contract that a presenter drives for an email authentication screen: form
 * visibility, loading, sent, retry and timer states, errors, and delivery of results. As an
 * MvpView, these calls can pass through a Moxy view state that queues them while no view is
 * attached.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface EmailAuthView extends MvpView {

    void showEmailTitle(String title);

    void showEmail(String email);

    void showEmailLabel(String label);

    void showEmailHint(String hint);

    void showEmailPassword();

    void showEmailCode(Integer size);

    void showEmailForm();

    void hideEmailForm();

    void showEmailDone();

    void hideEmailDone();

    void showEmailLoading();

    void hideEmailLoading();

    void showEmailSent();

    void showEmailRetry();

    void showEmailTimer();

    void setEmailEnabled(boolean enabled);

    void setEmailVisible(boolean trust);

    void setEmailResultListener(HelpItem helpItem);

    void showEmailError(String string);

    void closeEmailScreen();

    void showAuthResult(AuthenticationModel result, String relationId);

    void showEmailToken(String token);

    /**
     * Pairs the result with a relation id, like showAuthResult, but carries an EmailAuthentication
     * instead of an AuthenticationModel.
     */
    void showEmailAuthResult(EmailAuthentication result, String relationId);
}
