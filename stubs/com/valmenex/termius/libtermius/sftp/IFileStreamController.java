// Stand-in for the terminal library's file stream handle: a running read or write of one file.
package com.valmenex.termius.libtermius.sftp;

public interface IFileStreamController {
    /** Starts moving the file's bytes; a reader hands them to its IReadFileCallback. */
    void start();

    /** Writes the next bytes (writers only). */
    void write(byte[] data, int length) throws java.io.IOException;

    /** Stops and frees the stream. */
    void close();
}
