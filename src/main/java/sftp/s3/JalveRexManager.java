/*
 * Adapts an S3 bucket session to the SftpManager interface so file-browsing code can treat a
 * bucket like a remote file system. The bucket, the S3 client, the current path and storage class
 * operations are delegated to the wrapped FileSystemSession. Operations tied to a shell return
 * fixed results: no terminal session, zero size, putPath false and id 0. isS3Manager returning
 * true lets callers branch into S3-only features such as storage classes.
 */
package sftp.s3;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.SizeCalculationCallback;
import com.server.auditor.ssh.client.sftp.SftpManagerBase;

import app.terminalsession.TerminalSession;

import java.util.List;

public class JalveRexManager extends SftpManager {
    /**
     * Bucket name given at construction and returned unchanged by getBucketName.
     */
    private String bucketName;

    public JalveRexManager(FileSystemSession connection, String bucketName) {
        super(connection, -120L, null);
        this.bucketName = bucketName;
    }

    public Bucket getBucket() {
        return mFileSystemSession.getS3Bucket();
    }

    public AmazonS3Client getS3Client() {
        return mFileSystemSession.getS3Client();
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public TerminalSession getTerminalSession() {
        return null;
    }

    @Override
    public void getRealCurrentPath() {
        // Reports the cached mCurrentPath, so getChannelPath must run first to load it from the
        // session; otherwise the listener gets whatever path was stored before.
        mOnLibTermiusSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }

    @Override
    public void getChannelPath() {
        // Only refreshes the cached path; nothing is reported to the listener here.
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    @Override
    public void changeMode(String path, int mod) {

    }

    @Override
    public void rename(String oldName, String newName) {
        super.rename(oldName, newName);
    }

    @Override
    public void calculateSizeChosen(String channelPath, List fileList, SizeCalculationCallback callback) {
        // Reports 0 at once for any list of files, without querying the bucket.
        callback.onSizeCalculated(0L);
    }

    @Override
    public boolean putPath(String channelPath, TerminalSession terminalSession) {
        return false;
    }

    @Override
    public void changeStorageClass(String key, StorageClass storageClass, SftpManagerBase.StorageClassCallback callback) {
        // Both storage class calls pass the callback through unchanged, so results arrive from the
        // session and not from this class.
        mFileSystemSession.changeStorageClass(key, storageClass, callback);
    }

    @Override
    public void getStorageClass(String key, SftpManagerBase.StorageClassCallback callback) {
        mFileSystemSession.getStorageClass(key, callback);
    }

    @Override
    public boolean isS3Manager() {
        return true;
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public long getId() {
        return 0;
    }
}
