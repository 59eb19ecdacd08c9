package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/** The backup and sync step that confirms the vault was synced. */
public interface BackUpAndSyncSecureVaultView extends MvpView {
    void initView();
    void hideProgress();
    void onVaultSynced();
}
