// Stand-in for the terminal library's file writer: the bytes go to an open output stream, and the
// write's end (empty error on success) is told to the callback when it is closed.
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;

import java.io.IOException;
import java.io.OutputStream;

public class StreamFileWriter implements IFileStreamController {
    private final OutputStream output;
    private final IWriteFileCallback callback;

    public StreamFileWriter(OutputStream output, IWriteFileCallback callback) {
        this.output = output;
        this.callback = callback;
    }

    @Override
    public void start() {
    }

    @Override
    public void write(byte[] data, int length) throws IOException {
        output.write(data, 0, length);
    }

    @Override
    public void close() {
        String error = "";
        try {
            output.close();
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        callback.onWriteFinished(error);
    }
}
