package com.server.auditor.ssh.client.sftp;

import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

/**
 * Told how opening a file session ends: its manager once connected, or why it did not connect.
 */
public interface S3TreeNode {
    void onConnected(SftpManager manager);

    void onDisconnected();

    void onError(String message);
}
