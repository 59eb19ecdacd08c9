// Stand-in for the terminal library's reader of a local document: the file at a path under a root
// folder, read in chunks on its own thread.
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileReader implements IFileStreamController {
    private static final int CHUNK = 32 * 1024;

    private final DocumentFile root;
    private final String path;
    private final IReadFileCallback callback;
    private volatile boolean closed;

    public LocalFileReader(DocumentFile root, String path, IReadFileCallback callback) {
        this.root = root;
        this.path = path;
        this.callback = callback;
    }

    /** The document the path names under the root: each part that matches a child is walked into. */
    static DocumentFile resolve(DocumentFile root, String path) {
        DocumentFile current = root;
        for (String part : path.split("/")) {
            DocumentFile child = part.isEmpty() ? null : current.findFile(part);
            if (child != null) {
                current = child;
            }
        }
        return current;
    }

    static InputStream openInput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return TermiusApplication.getAppContext().getContentResolver().openInputStream(uri);
    }

    static OutputStream openOutput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        return TermiusApplication.getAppContext().getContentResolver().openOutputStream(uri);
    }

    @Override
    public void start() {
        new Thread(() -> {
            String error = "";
            DocumentFile file = resolve(root, path);
            try (InputStream input = openInput(file.getUri())) {
                byte[] buffer = new byte[CHUNK];
                int read;
                while (!closed && (read = input.read(buffer)) > 0) {
                    if (!callback.onRead(buffer, read)) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                error = String.valueOf(e.getMessage());
            }
            callback.onReadFinished(error);
        }, "local-file-reader").start();
    }

    @Override
    public void write(byte[] data, int length) throws IOException {
        throw new IOException("A reader can't write");
    }

    @Override
    public void close() {
        closed = true;
    }
}
