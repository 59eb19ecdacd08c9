/*
 * Holds one link row that joins a tag to a host by their local ids, with sync state from
 * SyncableModel. The empty constructor leaves both ids at 0.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * Links a tag to a host.
 */
public class TagHostDBModel extends SyncableModel {

    private long tagId;
    private long hostId;

    public TagHostDBModel() {
    }

    public TagHostDBModel(long tagId, long hostId) {
        this.tagId = tagId;
        this.hostId = hostId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }
}
