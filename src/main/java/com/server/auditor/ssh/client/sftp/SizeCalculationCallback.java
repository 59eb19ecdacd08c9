package com.server.auditor.ssh.client.sftp;

/**
 * Receives the total size in bytes of the selected entries.
 */
public interface SizeCalculationCallback {
    void onSizeCalculated(long size);
}
