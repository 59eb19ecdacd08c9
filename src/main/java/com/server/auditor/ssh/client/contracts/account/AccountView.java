/*
 * Moxy view contract for the account screen: going back, first setup with a title, and opening
 * password unlock.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.MvpView;

public interface AccountView extends MvpView {
    void navigateBack();

    void initViews(String title);

    void navigateToUnlockWithPassword(int requestCode, AuthenticationModel authenticationType, boolean useAdditionalAuth, boolean isEditAction);
}
