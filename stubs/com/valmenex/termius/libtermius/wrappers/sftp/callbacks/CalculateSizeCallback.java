// Stand-in for the terminal library's size-calculation callback: every entry found under a selection.
package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import filesystem.FileSystemEntry;

public interface CalculateSizeCallback {
    void onLsResult(List<FileSystemEntry> entries);
}
