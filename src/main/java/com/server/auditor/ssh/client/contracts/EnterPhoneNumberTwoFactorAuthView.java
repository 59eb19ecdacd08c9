package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the phone number step of SMS two-factor setup.
 */
public interface EnterPhoneNumberTwoFactorAuthView extends MvpView {

    void initView();
    void showLoading();
    void onHideLoading();
    void showProgress();
    void hideProgress();
    void showCodeSent();
    void showErrorMessage(String message);
    void navigateBack();
}
