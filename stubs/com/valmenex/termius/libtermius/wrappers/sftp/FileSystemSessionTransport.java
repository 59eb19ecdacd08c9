// Stand-in for the terminal library's file-system transport: the operations a file session runs
// on one file system (a local folder, a document tree, an SFTP server or an S3 bucket). Results
// reach the OnLibTermiusSftpSessionActionListener passed in.
package com.valmenex.termius.libtermius.wrappers.sftp;

import androidx.documentfile.provider.DocumentFile;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.SftpManagerBase;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.valmenex.terminal.transport.common.base.BaseTransport;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;

import java.util.List;

import filesystem.FileSystemEntry;
import sorting.SortType;

public abstract class FileSystemSessionTransport extends BaseTransport {

    public abstract void listPath(SortType sortType, List<FileSystemEntry> fileSystemEntries, String path,
                                  OnLibTermiusSftpSessionActionListener listener);

    public abstract void remove(String path, boolean isDir, OnLibTermiusSftpSessionActionListener listener);

    public abstract String getCurrentPath();

    public abstract void makeDirectory(String path, OnLibTermiusSftpSessionActionListener listener);

    public abstract void changePath(String path, OnLibTermiusSftpSessionActionListener listener);

    public abstract void requestHomePath(OnLibTermiusSftpSessionActionListener listener);

    public abstract void changeMode(String path, int mode, OnLibTermiusSftpSessionActionListener listener);

    public abstract void rename(String path, String newPath, OnLibTermiusSftpSessionActionListener listener);

    /** A writer of the file from the offset on; null when this file system can't be written. */
    public abstract IFileStreamController getFileWriter(String path, int startOffset, IWriteFileCallback callback);

    /** A reader of the file; null when this file system can't be read. */
    public abstract IFileStreamController getFileReader(String path, IReadFileCallback callback);

    /** Every entry under the given ones, folders scanned all the way down. */
    public abstract void prepareListForDeleteAndGet(int direction, boolean isFilesForRemoving,
                                                    boolean isFileTransferBetweenRemoteHosts, String absPath,
                                                    List<FileSystemEntry> initialFileSystemEntries,
                                                    OnLibTermiusSftpSessionActionListener listener);

    public abstract void getGetSizeFileModels(int direction, boolean isFileTransferBetweenRemoteHosts, String path,
                                              List<FileSystemEntry> fileSystemEntries,
                                              OnLibTermiusSftpSessionActionListener listener);

    public abstract void transferFile(int direction, String absoluteSourcePath, String sourcePath,
                                      String destinationPath, boolean isLastFile, boolean isDirectory,
                                      SftpManager sourceSftpManager, SftpManager destinationSftpManager,
                                      SftpProgressMonitor sftpProgressMonitor,
                                      OnLibTermiusSftpSessionActionListener listener);

    /** Makes the folder a transfer copies into. */
    public abstract void transferDirectory(int direction, boolean isLastFileEntry, String path,
                                           OnLibTermiusSftpSessionActionListener listener);

    public void cancelTransferring() {
    }

    public DocumentFile getLocalRootFile() {
        return null;
    }

    public DocumentFile getLocalCurrentFile() {
        return null;
    }

    public AmazonS3Client getS3Client() {
        return null;
    }

    public Bucket getS3Bucket() {
        return null;
    }

    public void fetchStorageClass(String path, SftpManagerBase.StorageClassCallback callback) {
        callback.onFailure();
    }

    public void changeStorageClass(String absPath, StorageClass storageClass, SftpManagerBase.StorageClassCallback callback) {
        callback.onFailure();
    }
}
