/*
 * Creates file-system sessions for the file browser and reports them to an S3TreeNode listener.
 * connect checks its arguments and dispatches on the connection type: local connections are opened
 * on the UI thread, and SSH and telnet types go through connectSftp. connectSftp reuses a
 * connected session held by SessionManager or asks it to connect a new one. connectS3 builds an S3
 * client and session directly from credentials. The terminal session found in connectSftp is kept
 * in a field and passed to each SftpManager created there.
 */
package com.server.auditor.ssh.client.sftp;

import android.app.Activity;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.termius.libtermius.wrappers.PrivateFileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TreeFileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

import java.net.URI;

import app.hostmenu.LocalUriHolder;

import session.SessionConnectListener;

import app.terminalsession.TerminalSession;

import timber.log.Timber;

public class SftpSessionFactory {

    /**
     * Built once at class load; localConnection wraps the local URI's host in a Host with
     * LocalProperties.
     */
    public static final URI localUri = LocalUriHolder.getLocalUri();
    public static final Connection localConnection = new Host(localUri.getHost(), "Nimbus Local", new LocalProperties());

    private final Activity activity;
    private TerminalSession terminalSession;

    public SftpSessionFactory(Activity activity) {
        Timber.d("create new SFTP manager");
        this.activity = activity;

        // A null activity throws NullPointerException, since later steps need it for runOnUiThread
        // and string lookups.
        if (activity == null) {
            throw new NullPointerException();
        }
    }

    private FileSystemSession createSession(String uri) {
        FileSystemSessionTransport sessionTransport;
        if (uri.startsWith("content")) {
            sessionTransport = new TreeFileSystemSessionTransport(uri);
        } else {
            sessionTransport = new PrivateFileSystemSessionTransport();
        }

        return new FileSystemSession(sessionTransport);
    }

    private void connectLocal(final Connection connection, final S3TreeNode listener) {
        FileSystemSession session = createSession(connection.getHost());
        listener.onConnected(new SftpManager(session,
                connection.getId(),
                connection));
    }

    private void connectSftp(final S3TreeNode listener,
                             final Connection connection,
                             long sessionId) {

        final Connection sftpConnection = connection;

        boolean isSessionActive = false;
        // The lookups narrow the long ids to int, the key type SessionManager takes.
        FileSystemSession session = SessionManager.getInstance().getLibTermiusSftpSession((int) sftpConnection.getId());
        try {
            // Cleared first so that a failed lookup leaves null rather than an earlier session;
            // the exception is only printed.
            terminalSession = null;
            terminalSession = SessionManager.getInstance().getTerminalSession((int) sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A session is reused only when it exists and still reports connected; otherwise a new
        // connection is requested below.
        if (session != null) {
            if(session.isConnected()) {
                isSessionActive = true;
                listener.onConnected(new SftpManager(session,
                        sftpConnection.getId(),
                        sftpConnection,
                        terminalSession));
            }
        }
        if (!isSessionActive) {
            SessionManager.getInstance().connectSftpSession(connection, (int) connection.getId(),
                new SessionConnectListener() {
                    @Override
                    public void onSessionConnected(BaseSession session) {
                        final SftpManager manager = new SftpManager((FileSystemSession) session,
                                sftpConnection.getId(),
                                sftpConnection,
                                terminalSession);

                        // onConnected is posted to the UI thread, whereas disconnect and failure
                        // call the listener directly on the callback's thread.
                        activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    listener.onConnected(manager);
                                }
                        });
                    }

                    @Override
                    public void onSessionDisconnected(BaseSession session) {
                        listener.onDisconnected();
                    }

                    @Override
                    public void onSessionConnectFailed(int errorCode) {
                        // Error code -103 gets its own fixed message; every other code maps to the
                        // string resource.
                        if (errorCode == -103) {
                            listener.onError("Software caused connection abort");
                        } else {
                            listener.onError(activity.getString(R.string.toast_wireless_connecint_failed));
                        }
                    }
            });
        }
    }

    private FileSystemSession createS3Session(AmazonS3Client s3, Bucket bucket) {
        jalverex.S3FileSystemSession session = new jalverex.S3FileSystemSession(s3, bucket);
        return new FileSystemSession(session);
    }

    public void connectS3(BasicAWSCredentials credentials, Bucket bucket,
                          String regionName, S3TreeNode listener) {

        // Both the access key and the secret must be non-empty; otherwise the listener gets an
        // error and no client is built.
        if (!TextUtils.isEmpty(credentials.getAWSAccessKeyId()) && !TextUtils
                .isEmpty(credentials.getAWSSecretKey())) {

            Region region = Region.getRegion(regionName);
            // When regionName matches no known region, the SDK default region is used.
            if (region == null) {
                region = Region.getRegion(Regions.DEFAULT_REGION);
            }

            AmazonS3Client s3 = new AmazonS3Client(credentials, region);
            sftp.S3Endpoint.apply(s3);
            FileSystemSession session = createS3Session(s3, bucket);

            // Unlike the SFTP path, onConnected is called synchronously on the caller's thread.
            listener.onConnected(new sftp.s3.JalveRexManager(session, bucket.getName()));
        } else {
            listener.onError("Sorry, connection failed");
        }
    }

    public void connect(final Connection connection, long sessionId, final S3TreeNode listener) {
        if (connection == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException(
                    "SftpConnectionListener cannot be null");
        }

        // Types other than local, ssh, telnet and both_ssh_telnet fall to default, and the
        // listener is never called.
        switch (connection.getType()) {
            case local:
                activity.runOnUiThread(() -> connectLocal(connection, listener));
                break;

            case ssh:
            case telnet:
            case both_ssh_telnet:
                connectSftp(listener, connection, sessionId);
                break;
            default:
                break;
        }
    }
}
