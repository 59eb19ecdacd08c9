/*
 * Moxy view contract that a presenter drives to fill in an email, go back, or go on to setup with
 * an authentication model.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.MvpView;

public interface AuthenticationView extends MvpView {

    void navigateToSetupTalmeLio(int flow, AuthenticationModel authenticationModel, boolean logout, boolean mergeWasEnabled);

    void navigateBack();

    void initViews(String email);

}
