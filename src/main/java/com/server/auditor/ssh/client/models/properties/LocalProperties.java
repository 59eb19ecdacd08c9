package com.server.auditor.ssh.client.models.properties;

/**
 * Settings of a local connection: the folder it opens.
 */
public class LocalProperties {

    private String localPath;

    public LocalProperties() {
    }

    public LocalProperties(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
