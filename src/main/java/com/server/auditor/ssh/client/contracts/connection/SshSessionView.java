/*
 * Moxy view contract through which a presenter reports terminal session progress, size and host
 * info, raw received bytes, closure, key data and retry availability.
 */
package com.server.auditor.ssh.client.contracts.connection;

import com.server.auditor.ssh.client.help.HelpItem;

import moxy.MvpView;

public interface SshSessionView extends MvpView {
    void showProgress();

    void showSessionInfo(int rows, int cols, HelpItem hostInfo);

    void onDataReceived(byte[] buffer);

    void onSessionClosed();

    void saveKeyData(String privateKey, String publicKey, byte[] password);

    void setRetryEnabled(boolean canRetry);
}
