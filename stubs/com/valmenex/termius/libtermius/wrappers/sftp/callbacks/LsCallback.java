// Stand-in for the terminal library's folder-listing callback.
package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import filesystem.FileSystemEntry;

public interface LsCallback {
    void lsFinishedError();

    void lsFinishedSuccess(List<FileSystemEntry> entries);
}
