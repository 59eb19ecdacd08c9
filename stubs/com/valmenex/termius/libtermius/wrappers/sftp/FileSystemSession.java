// Stand-in for the terminal library's file session: a session of kind FileSystem over one
// FileSystemSessionTransport.
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.SftpManagerBase;
import com.valmenex.terminal.sessions.common.base.BaseSession;

import r7.SessionType;

public class FileSystemSession extends BaseSession {
    private final FileSystemSessionTransport transport;

    public FileSystemSession(FileSystemSessionTransport transport) {
        super(SessionType.FileSystem, transport);
        this.transport = transport;
    }

    public FileSystemSessionTransport getFileSystemTransport() {
        return transport;
    }

    public String getCurrentPath() {
        return transport.getCurrentPath();
    }

    public Bucket getS3Bucket() {
        return transport.getS3Bucket();
    }

    public AmazonS3Client getS3Client() {
        return transport.getS3Client();
    }

    public void changeStorageClass(String key, StorageClass storageClass, SftpManagerBase.StorageClassCallback callback) {
        transport.changeStorageClass(key, storageClass, callback);
    }

    public void getStorageClass(String key, SftpManagerBase.StorageClassCallback callback) {
        transport.fetchStorageClass(key, callback);
    }

    public void transferDirectory(int direction, boolean isLastFile, String path,
                                  OnLibTermiusSftpSessionActionListener listener) {
        transport.transferDirectory(direction, isLastFile, path, listener);
    }

    @Override
    protected void onDisconnectProcessingSuccessful() {
        notifyOnDisconnect();
    }
}
