package com.server.auditor.ssh.client.database.models;

/**
 * Links a snippet to a host it runs on. Two links are equal when they join the same snippet and
 * host, so an editor can compare its chosen hosts with the stored ones.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnippetHostDBModel)) return false;
        SnippetHostDBModel other = (SnippetHostDBModel) o;
        return snippetId == other.snippetId && hostId == other.hostId;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(snippetId) + Long.hashCode(hostId);
    }
}
