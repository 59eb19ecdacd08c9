// Stand-in for the terminal library's file manager: the file commands of one screen pane (list, go
// into a folder, back and forward, delete, make a folder, rename) run on one FileSystemSession; the
// outcome of each reaches the listener the screen sets.
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.SftpManagerBase;
import com.server.auditor.ssh.client.sftp.SftpSessionActionListener;
import com.server.auditor.ssh.client.sftp.SizeCalculationCallback;

import java.util.ArrayList;
import java.util.List;

import app.terminalsession.TerminalSession;
import filesystem.FileSystemEntry;
import sorting.SortType;

public class SftpManager extends SftpManagerBase {
    protected final FileSystemSession mFileSystemSession;
    protected final Connection mConnection;
    private final long id;
    private final TerminalSession terminalSession;
    /** Set while going back or forward, so the path reached is not added to the history again. */
    private boolean walkingHistory;

    /** Keeps the current path and the history up to date, then hands each outcome to the screen. */
    protected final OnLibTermiusSftpSessionActionListener mOnLibTermiusSftpSessionActionListener =
            new OnLibTermiusSftpSessionActionListener() {
                @Override
                public void onLsRequestFinished(List<FileSystemEntry> entries, String error) {
                    target().onLsRequestFinished(entries, error);
                }

                @Override
                public void onRmRequestFinished(String error, String path) {
                    target().onRmRequestFinished(error, path);
                }

                @Override
                public void onRmDirRequestFinished(String error, String path, Runnable next) {
                    target().onRmDirRequestFinished(error, path, next);
                }

                @Override
                public void onMkDirRequestFinished(String error) {
                    target().onMkDirRequestFinished(error);
                }

                @Override
                public void onGetPathRequestFinished(String path) {
                    visited(path);
                    target().onGetPathRequestFinished(path);
                }

                @Override
                public void onGetHomePathRequestFinished(String path) {
                    visited(path);
                    target().onGetHomePathRequestFinished(path);
                }

                @Override
                public void onChangeModeRequestFinished(String error) {
                    target().onChangeModeRequestFinished(error);
                }

                @Override
                public void onRenameRequestFinished(String error) {
                    target().onRenameRequestFinished(error);
                }

                @Override
                public void onFilesListPrepared(int direction, boolean isFilesForRemoving,
                                                boolean isFileTransferBetweenRemoteHosts, String absPath,
                                                List<FileSystemEntry> entries) {
                    target().onFilesListPrepared(direction, isFilesForRemoving, isFileTransferBetweenRemoteHosts,
                            absPath, entries);
                }

                @Override
                public void onRequestSizeExecuted(int direction, boolean isFileTransferBetweenRemoteHosts,
                                                  String path, long size) {
                    target().onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, size);
                }

                @Override
                public void onFileTransferred(int direction, boolean isLastFile) {
                    target().onFileTransferred(direction, isLastFile);
                }

                @Override
                public void onError(int errorCode) {
                    target().onError(errorCode);
                }

                @Override
                public void showErrorMessage(String message) {
                    target().showErrorMessage(message);
                }
            };

    public SftpManager(FileSystemSession session, long id, Connection connection) {
        this(session, id, connection, null);
    }

    public SftpManager(FileSystemSession session, long id, Connection connection, TerminalSession terminalSession) {
        this.mFileSystemSession = session;
        this.id = id;
        this.mConnection = connection;
        this.terminalSession = terminalSession;
        this.mSortType = SortType.Name;
    }

    private OnLibTermiusSftpSessionActionListener target() {
        SftpSessionActionListener listener = mOnSftpSessionActionListener;
        return listener != null ? listener : new OnLibTermiusSftpSessionActionListener() { };
    }

    private synchronized void visited(String path) {
        mCurrentPath = path;
        if (!mHistoryPaths.isEmpty() && path.equals(mHistoryPaths.get(mIdxHistory))) {
            walkingHistory = false;
            return;
        }
        if (walkingHistory) {
            walkingHistory = false;
            return;
        }
        while (mHistoryPaths.size() > mIdxHistory + 1) {
            mHistoryPaths.remove(mHistoryPaths.size() - 1);
        }
        mHistoryPaths.add(path);
        mIdxHistory = mHistoryPaths.size() - 1;
    }

    private FileSystemSessionTransport transport() {
        return mFileSystemSession.getFileSystemTransport();
    }

    /** A name in the current folder as a full path. */
    private String inCurrent(String name) {
        if (name.startsWith("/") || mCurrentPath == null) {
            return name;
        }
        return mCurrentPath.endsWith("/") ? mCurrentPath + name : mCurrentPath + "/" + name;
    }

    public FileSystemSession getFileSystemSession() {
        return mFileSystemSession;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setSftpActionListener(SftpSessionActionListener listener) {
        mOnSftpSessionActionListener = listener;
    }

    @Override
    public boolean putPath(String path) {
        return putPath(path, terminalSession);
    }

    /** Types the path into the terminal session; false without one. */
    public boolean putPath(String path, TerminalSession session) {
        if (session == null) {
            return false;
        }
        session.write(path);
        return true;
    }

    @Override
    public void ls() {
        ls(mSortType);
    }

    @Override
    public void ls(SortType sortType) {
        mSortType = sortType;
        transport().listPath(sortType, new ArrayList<>(), mCurrentPath, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void requestHomePath() {
        transport().requestHomePath(mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void cd(String path) {
        transport().changePath(inCurrent(path), mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public synchronized void cdForward() {
        if (hasForwardHistory()) {
            mIdxHistory++;
            walkingHistory = true;
            transport().changePath(mHistoryPaths.get(mIdxHistory), mOnLibTermiusSftpSessionActionListener);
        }
    }

    @Override
    public synchronized void cdBackward() {
        if (hasBackwardHistory()) {
            mIdxHistory--;
            walkingHistory = true;
            transport().changePath(mHistoryPaths.get(mIdxHistory), mOnLibTermiusSftpSessionActionListener);
        }
    }

    /** Deletes the entries (FileSystemEntry) or paths (String) of the current folder. */
    @Override
    public void rm(List paths) {
        for (Object item : paths) {
            if (item instanceof FileSystemEntry) {
                FileSystemEntry entry = (FileSystemEntry) item;
                transport().remove(inCurrent(entry.getPath()), entry.isDirectory(), mOnLibTermiusSftpSessionActionListener);
            } else {
                transport().remove(inCurrent(String.valueOf(item)), false, mOnLibTermiusSftpSessionActionListener);
            }
        }
    }

    @Override
    public void mkDir(String pathName) {
        transport().makeDirectory(inCurrent(pathName), mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void rename(String source, String target) {
        transport().rename(source, target, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public boolean isS3Manager() {
        return false;
    }

    @Override
    public void getChannelPath() {
        mCurrentPath = transport().getCurrentPath();
    }

    @Override
    public void changeMode(String permission, int chmodFlag) {
        transport().changeMode(permission, chmodFlag, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void changeStorageClass(String permission, StorageClass storageClass, StorageClassCallback callback) {
        mFileSystemSession.changeStorageClass(permission, storageClass, callback);
    }

    @Override
    public void getStorageClass(String permission, StorageClassCallback callback) {
        mFileSystemSession.getStorageClass(permission, callback);
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public TerminalSession getTerminalSession() {
        return terminalSession;
    }

    /** The size of the selected entries, folders counted with everything under them. */
    @Override
    public void calculateSizeChosen(String channelPath, List selectedItems, SizeCalculationCallback callback) {
        List<FileSystemEntry> entries = new ArrayList<>();
        for (Object item : selectedItems) {
            entries.add((FileSystemEntry) item);
        }
        transport().prepareListForDeleteAndGet(0, false, false, channelPath, entries,
                new OnLibTermiusSftpSessionActionListener() {
                    @Override
                    public void onFilesListPrepared(int direction, boolean isFilesForRemoving,
                                                    boolean isFileTransferBetweenRemoteHosts, String absPath,
                                                    List<FileSystemEntry> found) {
                        long size = 0;
                        for (FileSystemEntry entry : found) {
                            if (!entry.isDirectory()) {
                                size += entry.getSize();
                            }
                        }
                        callback.onSizeCalculated(size);
                    }
                });
    }

    @Override
    public void getRealCurrentPath() {
        mOnLibTermiusSftpSessionActionListener.onGetPathRequestFinished(transport().getCurrentPath());
    }
}
