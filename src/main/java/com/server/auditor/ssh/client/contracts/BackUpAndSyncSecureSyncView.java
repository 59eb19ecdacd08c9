package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view of the backup and sync step that sets up secure sync: the sync switch, the password
 * fields and the dialog that follows the set-up.
 */
public interface BackUpAndSyncSecureSyncView extends MvpView {
    void initView();
    void setSyncSwitch(boolean enabled);
    void setSyncSwitchEnabled(boolean enabled);
    void setPasswordFieldsEnabled(boolean enabled);
    void showPasswordSetup();
    void hideProgress();
    void showSyncEnabledDialog();
    void showSyncSetupDialog();
    void showSyncState(boolean enabled);
}
