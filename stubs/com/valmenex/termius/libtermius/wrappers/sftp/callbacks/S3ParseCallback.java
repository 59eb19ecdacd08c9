// Stand-in for the terminal library's callback for a parsed S3 object listing.
package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

import filesystem.FileSystemEntry;
import sorting.SortType;

public interface S3ParseCallback {
    void parseS3Finished(SortType sortType, List<FileSystemEntry> fileSystemEntries, String path,
                         OnLibTermiusSftpSessionActionListener sftpActionsListener);
}
