/*
 * Single callback that passes a message string to be shown.
 */
package com.server.auditor.ssh.client.sftp;

public interface SftpMessageListener {
    void showMessage(String message);
}
