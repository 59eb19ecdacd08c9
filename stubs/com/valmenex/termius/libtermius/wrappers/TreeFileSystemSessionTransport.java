// Stand-in for the terminal library's document-tree transport: a folder the user granted through
// the system picker (a content:// tree URI), browsed with androidx DocumentFile. Paths are "/"
// plus the names of the folders below the granted one.
package com.valmenex.termius.libtermius.wrappers;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.LocalFileReader;
import com.valmenex.termius.libtermius.wrappers.sftp.StreamFileWriter;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import filesystem.FileEntrySorter;
import filesystem.FileSystemEntry;
import sorting.SortType;

public class TreeFileSystemSessionTransport extends FileSystemSessionTransport {
    private final DocumentFile root;
    private String currentPath = "/";

    public TreeFileSystemSessionTransport(String uri) {
        root = DocumentFile.fromTreeUri(TermiusApplication.getAppContext(), Uri.parse(uri));
    }

    /** The document at the path, or null when a part of it is missing. */
    private DocumentFile find(String path) {
        DocumentFile current = root;
        for (String part : abs(path).split("/")) {
            if (!part.isEmpty() && current != null) {
                current = current.findFile(part);
            }
        }
        return current;
    }

    private String abs(String path) {
        if (path.startsWith("/")) {
            return path;
        }
        return currentPath.endsWith("/") ? currentPath + path : currentPath + "/" + path;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public void connect() {
        notifyOnConnected();
    }

    @Override
    public void disconnect() {
        notifyOnDisconnected();
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isConnected() {
        return root != null;
    }

    @Override
    public ConnectionLogger getLogger() {
        return new ConnectionLogger();
    }

    @Override
    public void listPath(SortType sortType, List<FileSystemEntry> fileSystemEntries, String path,
                         OnLibTermiusSftpSessionActionListener listener) {
        DocumentFile folder = find(path == null ? currentPath : path);
        if (folder == null || !folder.isDirectory()) {
            listener.onLsRequestFinished(new ArrayList<>(), "No such folder");
            return;
        }
        for (DocumentFile file : folder.listFiles()) {
            fileSystemEntries.add(FileEntrySorter.create(file));
        }
        FileEntrySorter.sort(fileSystemEntries, path, sortType);
        listener.onLsRequestFinished(fileSystemEntries, "");
    }

    @Override
    public void remove(String path, boolean isDir, OnLibTermiusSftpSessionActionListener listener) {
        DocumentFile file = find(path);
        String error = file != null && file.delete() ? "" : "Unable to delete " + path;
        if (isDir) {
            listener.onRmDirRequestFinished(error, path, () -> { });
        } else {
            listener.onRmRequestFinished(error, path);
        }
    }

    @Override
    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public void makeDirectory(String path, OnLibTermiusSftpSessionActionListener listener) {
        DocumentFile parent = find(parentOf(abs(path)));
        boolean made = parent != null && parent.createDirectory(nameOf(path)) != null;
        listener.onMkDirRequestFinished(made ? "" : "Unable to create " + path);
    }

    @Override
    public void changePath(String path, OnLibTermiusSftpSessionActionListener listener) {
        String target = abs(path);
        if (target.endsWith("/..")) {
            target = parentOf(parentOf(target));
        }
        DocumentFile folder = find(target);
        if (folder == null || !folder.isDirectory()) {
            listener.showErrorMessage(target + " is not a folder");
            return;
        }
        currentPath = target;
        listener.onGetPathRequestFinished(target);
    }

    @Override
    public void requestHomePath(OnLibTermiusSftpSessionActionListener listener) {
        currentPath = "/";
        listener.onGetHomePathRequestFinished(currentPath);
    }

    @Override
    public void changeMode(String path, int mode, OnLibTermiusSftpSessionActionListener listener) {
        listener.onChangeModeRequestFinished("Change mode is not supported");
    }

    @Override
    public void rename(String path, String newPath, OnLibTermiusSftpSessionActionListener listener) {
        DocumentFile file = find(path);
        boolean renamed = file != null && file.renameTo(nameOf(newPath));
        listener.onRenameRequestFinished(renamed ? "" : "Unable to rename " + path);
    }

    @Override
    public IFileStreamController getFileWriter(String path, int startOffset, IWriteFileCallback callback) {
        DocumentFile parent = find(parentOf(abs(path)));
        DocumentFile file = parent == null ? null : parent.findFile(nameOf(path));
        if (file == null && parent != null) {
            file = parent.createFile("application/octet-stream", nameOf(path));
        }
        final OutputStream output;
        try {
            output = TermiusApplication.getAppContext().getContentResolver().openOutputStream(file.getUri());
        } catch (IOException | RuntimeException e) {
            callback.onWriteFinished(String.valueOf(e.getMessage()));
            return null;
        }
        return new StreamFileWriter(output, callback);
    }

    @Override
    public IFileStreamController getFileReader(String path, IReadFileCallback callback) {
        return new LocalFileReader(root, abs(path), callback);
    }

    @Override
    public void prepareListForDeleteAndGet(int direction, boolean isFilesForRemoving,
                                           boolean isFileTransferBetweenRemoteHosts, String absPath,
                                           List<FileSystemEntry> initialFileSystemEntries,
                                           OnLibTermiusSftpSessionActionListener listener) {
        List<FileSystemEntry> result = new ArrayList<>();
        List<FileSystemEntry> level = new ArrayList<>(initialFileSystemEntries);
        String base = absPath.endsWith("/") ? absPath : absPath + "/";
        while (!level.isEmpty()) {
            List<FileSystemEntry> next = new ArrayList<>();
            for (FileSystemEntry entry : level) {
                result.add(entry);
                DocumentFile folder = entry.isDirectory() ? find(base + entry.getPath()) : null;
                if (folder != null) {
                    for (DocumentFile file : folder.listFiles()) {
                        FileSystemEntry child = FileEntrySorter.create(file);
                        child.setPath(entry.getPath() + "/" + file.getName());
                        next.add(child);
                    }
                }
            }
            level = next;
        }
        listener.onFilesListPrepared(direction, isFilesForRemoving, isFileTransferBetweenRemoteHosts, absPath, result);
    }

    @Override
    public void getGetSizeFileModels(int direction, boolean isFileTransferBetweenRemoteHosts, String path,
                                     List<FileSystemEntry> fileSystemEntries,
                                     OnLibTermiusSftpSessionActionListener listener) {
        long size = 0;
        for (FileSystemEntry entry : fileSystemEntries) {
            size += entry.getSize();
        }
        listener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, size);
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
        DocumentFile existing = find(path);
        DocumentFile parent = find(parentOf(abs(path)));
        if ((existing != null && existing.isDirectory())
                || (parent != null && parent.createDirectory(nameOf(path)) != null)) {
            listener.onFileTransferred(direction, isLastFileEntry);
        } else {
            listener.onError(0);
        }
    }
}
