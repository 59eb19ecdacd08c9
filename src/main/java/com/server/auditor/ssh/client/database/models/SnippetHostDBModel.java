package com.server.auditor.ssh.client.database.models;

/**
 * Links a snippet to a host it runs on.
 */
public class SnippetHostDBModel extends SyncableModel {

    private long snippetId;
    private long hostId;

    public SnippetHostDBModel() {
    }

    public SnippetHostDBModel(long snippetId, long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }

    public long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(long snippetId) {
        this.snippetId = snippetId;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }
}
