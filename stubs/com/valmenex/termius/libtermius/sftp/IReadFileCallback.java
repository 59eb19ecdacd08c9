// Stand-in for the terminal library's file-read callback: the bytes of a file, chunk by chunk.
package com.valmenex.termius.libtermius.sftp;

public interface IReadFileCallback {
    /** The next chunk; false stops the read. */
    boolean onRead(byte[] data, int length);

    /** The read ended; error is empty on success. */
    void onReadFinished(String error);
}
