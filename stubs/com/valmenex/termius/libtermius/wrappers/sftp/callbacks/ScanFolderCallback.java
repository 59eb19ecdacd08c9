// Stand-in for the terminal library's recursive folder-scan callback.
package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

public interface ScanFolderCallback {
    void scanFinished();
}
