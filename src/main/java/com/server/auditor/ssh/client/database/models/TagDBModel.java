package com.server.auditor.ssh.client.database.models;

/**
 * A tag hosts can carry.
 */
public class TagDBModel extends SyncableModel {

    private String title;
    /** Whether the tag is picked on the tags screen; not stored. */
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
