package com.server.auditor.ssh.client.database.models;

/**
 * A team multi-key: the username it signs in with; the key material stays with the team.
 */
public class MultiKeyDBModel extends SyncableModel {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
