/*
 * Single no-argument callback signalling that something was updated.
 */
package com.server.auditor.ssh.client.sftp;

public interface SftpUpdateListener {
    void onUpdated();
}
