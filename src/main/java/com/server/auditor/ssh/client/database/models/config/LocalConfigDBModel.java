package com.server.auditor.ssh.client.database.models.config;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * The settings of a local terminal host: the folder it opens.
 */
public class LocalConfigDBModel extends SyncableModel {

    private String localPath;

    public LocalConfigDBModel() {
    }

    public LocalConfigDBModel(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
