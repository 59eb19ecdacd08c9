// Stand-in for the terminal library's file-session callbacks: the outcome of each file operation.
// An error argument is empty on success.
package com.valmenex.termius.libtermius.wrappers.sftp;

import java.util.List;

import filesystem.FileSystemEntry;

public interface OnLibTermiusSftpSessionActionListener {
    default void onLsRequestFinished(List<FileSystemEntry> entries, String error) {
    }

    default void onRmRequestFinished(String error, String path) {
    }

    default void onRmDirRequestFinished(String error, String path, Runnable next) {
    }

    default void onMkDirRequestFinished(String error) {
    }

    default void onGetPathRequestFinished(String path) {
    }

    default void onGetHomePathRequestFinished(String path) {
    }

    default void onChangeModeRequestFinished(String error) {
    }

    default void onRenameRequestFinished(String error) {
    }

    default void onFilesListPrepared(int direction, boolean isFilesForRemoving, boolean isFileTransferBetweenRemoteHosts,
                                     String absPath, List<FileSystemEntry> entries) {
    }

    default void onRequestSizeExecuted(int direction, boolean isFileTransferBetweenRemoteHosts, String path, long size) {
    }

    default void onFileTransferred(int direction, boolean isLastFile) {
    }

    default void onError(int errorCode) {
    }

    default void showErrorMessage(String message) {
    }
}
