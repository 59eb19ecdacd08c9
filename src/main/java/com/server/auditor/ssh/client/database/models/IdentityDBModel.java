/*
 * Holds one saved identity row as plain mutable fields, with sync ids, status and sharing flags
 * inherited from SyncableModel. The full constructor fills every field at once. The empty one
 * leaves the strings and sshKeyId null and visible false until the setters run.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A saved identity: a username with a password and/or an SSH key.
 */
public class IdentityDBModel extends SyncableModel {

    private String title;
    private String username;
    private String password;
    /**
     * Boxed Long, so the key link can be null, unlike the primitive long ids of the link models.
     */
    private Long sshKeyId;
    private boolean visible;

    public IdentityDBModel() {
    }

    public IdentityDBModel(String title, String username, String password, Long sshKeyId, boolean visible) {
        this.title = title;
        this.username = username;
        this.password = password;
        this.sshKeyId = sshKeyId;
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
