// Stand-in for the terminal library's SFTP transport: a file system on an SSH server, reached with
// Apache MINA sshd (SshConnector for the session, sshd-sftp for the file commands). Commands run
// one after another on one worker thread; outcomes reach the listener from that thread.
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.valmenex.terminal.transport.ssh.SshConnector;
import com.valmenex.terminal.transport.ssh.SshTarget;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import filesystem.FileEntrySorter;
import filesystem.FileSystemEntry;
import sorting.SortType;

public class SftpSessionTransport extends FileSystemSessionTransport {
    private final SshTarget target;
    private final ConnectionLogger logger = new ConnectionLogger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile ClientSession session;
    private volatile SftpClient sftp;
    private volatile String currentPath = "/";

    public SftpSessionTransport(SshTarget target) {
        this.target = target;
    }

    @Override
    public void connect() {
        try {
            session = SshConnector.open(target, logger);
            sftp = SftpClientFactory.instance().createSftpClient(session);
            currentPath = sftp.canonicalPath(".");
            logger.info("SFTP channel opened");
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
            throw new IllegalStateException(e.getMessage(), e);
        }
        notifyOnConnected();
    }

    @Override
    public void disconnect() {
        try {
            if (sftp != null) {
                sftp.close();
            }
            if (session != null) {
                session.close();
            }
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
        }
        notifyOnDisconnected();
    }

    @Override
    public void dispose() {
        disconnect();
        worker.shutdown();
    }

    @Override
    public boolean isConnected() {
        SftpClient client = sftp;
        return client != null && client.isOpen();
    }

    @Override
    public ConnectionLogger getLogger() {
        return logger;
    }

    private String abs(String path) {
        if (path.startsWith("/")) {
            return path;
        }
        return currentPath.endsWith("/") ? currentPath + path : currentPath + "/" + path;
    }

    private List<FileSystemEntry> readDir(String path, String prefix) throws IOException {
        List<FileSystemEntry> entries = new ArrayList<>();
        for (SftpClient.DirEntry entry : sftp.readDir(path)) {
            String name = entry.getFilename();
            if (".".equals(name) || "..".equals(name)) {
                continue;
            }
            SftpClient.Attributes attributes = entry.getAttributes();
            long modified = attributes.getModifyTime() == null ? 0 : attributes.getModifyTime().toMillis();
            entries.add(new FileSystemEntry(prefix + name, entry.getLongFilename(), attributes.getSize(),
                    attributes.isDirectory(), modified));
        }
        return entries;
    }

    @Override
    public void listPath(SortType sortType, List<FileSystemEntry> fileSystemEntries, String path,
                         OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            String folder = path == null ? currentPath : abs(path);
            try {
                fileSystemEntries.addAll(readDir(folder, ""));
                FileEntrySorter.sort(fileSystemEntries, folder, sortType);
                listener.onLsRequestFinished(fileSystemEntries, "");
            } catch (IOException e) {
                listener.onLsRequestFinished(new ArrayList<>(), String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void remove(String path, boolean isDir, OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            String error = "";
            try {
                if (isDir) {
                    sftp.rmdir(abs(path));
                } else {
                    sftp.remove(abs(path));
                }
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            if (isDir) {
                listener.onRmDirRequestFinished(error, path, () -> { });
            } else {
                listener.onRmRequestFinished(error, path);
            }
        });
    }

    @Override
    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public void makeDirectory(String path, OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            try {
                sftp.mkdir(abs(path));
                listener.onMkDirRequestFinished("");
            } catch (IOException e) {
                listener.onMkDirRequestFinished(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void changePath(String path, OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            try {
                String resolved = sftp.canonicalPath(abs(path));
                if (!sftp.stat(resolved).isDirectory()) {
                    listener.showErrorMessage(resolved + " is not a folder");
                    return;
                }
                currentPath = resolved;
                listener.onGetPathRequestFinished(resolved);
            } catch (IOException e) {
                listener.showErrorMessage(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void requestHomePath(OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            try {
                currentPath = sftp.canonicalPath(".");
                listener.onGetHomePathRequestFinished(currentPath);
            } catch (IOException e) {
                listener.showErrorMessage(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void changeMode(String path, int mode, OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            try {
                sftp.setStat(abs(path), new SftpClient.Attributes().perms(mode));
                listener.onChangeModeRequestFinished("");
            } catch (IOException e) {
                listener.onChangeModeRequestFinished(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void rename(String path, String newPath, OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            try {
                sftp.rename(abs(path), abs(newPath));
                listener.onRenameRequestFinished("");
            } catch (IOException e) {
                listener.onRenameRequestFinished(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public IFileStreamController getFileWriter(String path, int startOffset, IWriteFileCallback callback) {
        final OutputStream output;
        try {
            output = startOffset > 0
                    ? sftp.write(abs(path), SftpClient.OpenMode.Write, SftpClient.OpenMode.Append)
                    : sftp.write(abs(path));
        } catch (IOException e) {
            callback.onWriteFinished(String.valueOf(e.getMessage()));
            return null;
        }
        return new StreamFileWriter(output, callback);
    }

    @Override
    public IFileStreamController getFileReader(String path, IReadFileCallback callback) {
        return new IFileStreamController() {
            private volatile boolean closed;

            @Override
            public void start() {
                worker.execute(() -> {
                    String error = "";
                    try (InputStream input = sftp.read(abs(path))) {
                        byte[] buffer = new byte[32 * 1024];
                        int read;
                        while (!closed && (read = input.read(buffer)) > 0) {
                            if (!callback.onRead(buffer, read)) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        error = String.valueOf(e.getMessage());
                    }
                    callback.onReadFinished(error);
                });
            }

            @Override
            public void write(byte[] data, int length) throws IOException {
                throw new IOException("A reader can't write");
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    @Override
    public void prepareListForDeleteAndGet(int direction, boolean isFilesForRemoving,
                                           boolean isFileTransferBetweenRemoteHosts, String absPath,
                                           List<FileSystemEntry> initialFileSystemEntries,
                                           OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            List<FileSystemEntry> result = new ArrayList<>();
            List<FileSystemEntry> level = new ArrayList<>(initialFileSystemEntries);
            String base = absPath.endsWith("/") ? absPath : absPath + "/";
            try {
                while (!level.isEmpty()) {
                    List<FileSystemEntry> next = new ArrayList<>();
                    for (FileSystemEntry entry : level) {
                        result.add(entry);
                        if (entry.isDirectory()) {
                            next.addAll(readDir(base + entry.getPath(), entry.getPath() + "/"));
                        }
                    }
                    level = next;
                }
            } catch (IOException e) {
                listener.showErrorMessage(String.valueOf(e.getMessage()));
                return;
            }
            listener.onFilesListPrepared(direction, isFilesForRemoving, isFileTransferBetweenRemoteHosts, absPath, result);
        });
    }

    @Override
    public void getGetSizeFileModels(int direction, boolean isFileTransferBetweenRemoteHosts, String path,
                                     List<FileSystemEntry> fileSystemEntries,
                                     OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            long size = 0;
            for (FileSystemEntry entry : fileSystemEntries) {
                size += entry.getSize();
            }
            listener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, size);
        });
    }

    @Override
    public void transferFile(int direction, String absoluteSourcePath, String sourcePath, String destinationPath,
                             boolean isLastFile, boolean isDirectory, SftpManager sourceSftpManager,
                             SftpManager destinationSftpManager, SftpProgressMonitor sftpProgressMonitor,
                             OnLibTermiusSftpSessionActionListener listener) {
        if (isDirectory) {
            destinationSftpManager.getFileSystemSession().transferDirectory(direction, isLastFile, destinationPath, listener);
        } else {
            new SftpFileTransfer(direction, absoluteSourcePath, sourcePath, destinationPath, isLastFile,
                    sourceSftpManager, destinationSftpManager, sftpProgressMonitor, listener).startTransfer();
        }
    }

    @Override
    public void transferDirectory(int direction, boolean isLastFileEntry, String path,
                                  OnLibTermiusSftpSessionActionListener listener) {
        worker.execute(() -> {
            try {
                String folder = abs(path);
                if (!sftp.lstat(folder).isDirectory()) {
                    listener.onError(0);
                    return;
                }
            } catch (IOException missing) {
                try {
                    sftp.mkdir(abs(path));
                } catch (IOException e) {
                    listener.onError(0);
                    return;
                }
            }
            listener.onFileTransferred(direction, isLastFileEntry);
        });
    }
}
