/*
 * Shared base for file-browser managers, declaring the listing, navigation, file and S3
 * storage-class operations that each backend implements. Navigation history is kept as a list of
 * paths plus an index into it; subclasses update both, and the history checks read them.
 */
package com.server.auditor.ssh.client.sftp;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

import sorting.SortType;

public abstract class SftpManagerBase {
    protected final List<String> mHistoryPaths = new ArrayList<>();
    /**
     * Index of the current entry in mHistoryPaths; going back is possible above 0 and going
     * forward below the last index.
     */
    protected int mIdxHistory = 0;
    public String mCurrentPath;
    protected SortType mSortType;

    protected SizeCalculationCallback mOnSftpCalcSizeListener;
    protected SftpSessionActionListener mOnSftpSessionActionListener;

    public abstract long getId();

    /**
     * Does nothing here; a subclass must override it for the listener to be kept.
     */
    public void setSftpActionListener(SftpSessionActionListener listener) {}

    public abstract boolean putPath(String path);

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getBucketName() {
        return null;
    }

    public abstract void ls();
    public abstract void ls(SortType sortType);
    public abstract void requestHomePath();
    public abstract void cd(String path);
    public abstract void cdForward();
    public abstract void cdBackward();
    public abstract void rm(List paths);
    public abstract void mkDir(String pathName);
    public abstract void rename(String source, String target);
    public abstract boolean isS3Manager();
    public abstract void getChannelPath();
    public abstract void changeMode(String permission, int chmodFlag);

    public abstract void changeStorageClass(String permission, StorageClass storageClass, StorageClassCallback callback);
    public interface StorageClassCallback {
        void onSuccess(StorageClass storageClass);
        void onFailure();
    }

    public abstract void getStorageClass(String permission, StorageClassCallback callback);

    public abstract Connection getSshConnection();
    public abstract app.terminalsession.TerminalSession getTerminalSession();
    public abstract void calculateSizeChosen(String id, List selectedItems, SizeCalculationCallback callback);
    public abstract void getRealCurrentPath();
    public boolean hasBackwardHistory() {
        return mIdxHistory > 0 && mHistoryPaths.size() > 0;
    }
    /**
     * For paths [a, b, c] with index 2, backward is true and forward is false (2 < 2 fails); with
     * index 0 only forward is true. An empty list gives false for both.
     */
    public boolean hasForwardHistory() {
        return mIdxHistory < mHistoryPaths.size() - 1;
    }

    public void setCurrentPath(String currentPath) {
        mCurrentPath = currentPath;
    }
}
