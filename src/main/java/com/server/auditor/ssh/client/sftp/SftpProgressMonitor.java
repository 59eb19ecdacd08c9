package com.server.auditor.ssh.client.sftp;

/**
 * Follows a file transfer: the bytes moved so far and its end.
 */
public interface SftpProgressMonitor {
    /** More bytes were moved; false cancels the transfer. */
    boolean count(long bytes);

    void end();
}
