// Stand-in for the terminal library's file-write callback.
package com.valmenex.termius.libtermius.sftp;

public interface IWriteFileCallback {
    /** The write ended; error is empty on success. */
    void onWriteFinished(String error);
}
