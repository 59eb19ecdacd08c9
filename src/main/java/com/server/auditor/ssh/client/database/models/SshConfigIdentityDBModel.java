/*
 * Holds one link row that joins an SSH config to an identity by their local ids, with sync state
 * from SyncableModel.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * Links an SSH config to the identity it logs in with.
 */
public class SshConfigIdentityDBModel extends SyncableModel {

    /**
     * Primitive longs, so after the empty constructor both ids read as 0 until the setters run.
     */
    private long sshConfigId;
    private long identityId;

    public SshConfigIdentityDBModel() {
    }

    public SshConfigIdentityDBModel(long sshConfigId, long identityId) {
        this.sshConfigId = sshConfigId;
        this.identityId = identityId;
    }

    public long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(long identityId) {
        this.identityId = identityId;
    }
}
