package com.server.auditor.ssh.client.app;

import account.BulkAccountData;

/** Holds the signed-in account as the last sign-in or sync delivered it; null after sign-out. */
public final class AccountHolder {

    private volatile BulkAccountData account;

    public void setAccount(BulkAccountData account) {
        this.account = account;
    }
}
