package com.server.auditor.ssh.client.database.models;

/**
 * A tag hosts can carry.
 */
public class TagDBModel extends SyncableModel {

    private String title;

    public TagDBModel() {
    }

    public TagDBModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
