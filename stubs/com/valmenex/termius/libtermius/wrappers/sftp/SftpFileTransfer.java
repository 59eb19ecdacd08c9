// Stand-in for the terminal library's file copy between two file sessions: the source session's
// reader feeds the destination session's writer chunk by chunk.
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;

import java.io.IOException;

public class SftpFileTransfer {
    private final int direction;
    private final String absoluteSourcePath;
    private final String destinationPath;
    private final boolean isLastFile;
    private final SftpManager source;
    private final SftpManager destination;
    private final SftpProgressMonitor monitor;
    private final OnLibTermiusSftpSessionActionListener listener;

    public SftpFileTransfer(int direction, String absoluteSourcePath, String sourcePath, String destinationPath,
                            boolean isLastFile, SftpManager source, SftpManager destination,
                            SftpProgressMonitor monitor, OnLibTermiusSftpSessionActionListener listener) {
        this.direction = direction;
        this.absoluteSourcePath = absoluteSourcePath;
        this.destinationPath = destinationPath;
        this.isLastFile = isLastFile;
        this.source = source;
        this.destination = destination;
        this.monitor = monitor;
        this.listener = listener;
    }

    public void startTransfer() {
        IFileStreamController writer = destination.getFileSystemSession().getFileSystemTransport()
                .getFileWriter(destinationPath, 0, error -> { });
        if (writer == null) {
            listener.onError(0);
            return;
        }
        IFileStreamController reader = source.getFileSystemSession().getFileSystemTransport()
                .getFileReader(absoluteSourcePath, new IReadFileCallback() {
                    @Override
                    public boolean onRead(byte[] data, int length) {
                        try {
                            writer.write(data, length);
                        } catch (IOException e) {
                            return false;
                        }
                        return monitor == null || monitor.count(length);
                    }

                    @Override
                    public void onReadFinished(String error) {
                        writer.close();
                        if (monitor != null) {
                            monitor.end();
                        }
                        if (error.isEmpty()) {
                            listener.onFileTransferred(direction, isLastFile);
                        } else {
                            listener.showErrorMessage(error);
                        }
                    }
                });
        if (reader == null) {
            writer.close();
            listener.onError(0);
            return;
        }
        reader.start();
    }
}
