/*
 * Callbacks for file-browser events: listing with a sort type, navigation, transfers, start,
 * finish, cancel, refresh, errors and warnings.
 */
package com.server.auditor.ssh.client.sftp;

import filesystem.FileSystemEntry;
import sorting.SortType;

public interface SftpActionListener {
    void onListed(SortType sortType);

    void onNavigate(String path);

    void onTransferred(FileSystemEntry entry);

    void onCancel();

    void onStart();

    void onFinish();

    void onRefresh();

    void onError(String message);

    void onWarning(String message);
}
