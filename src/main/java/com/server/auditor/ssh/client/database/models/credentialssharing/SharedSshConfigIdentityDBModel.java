package com.server.auditor.ssh.client.database.models.credentialssharing;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Links an SSH config of a shared host or group to the identity it logs in with.
 */
public class SharedSshConfigIdentityDBModel extends SyncableModel {

    private long sshConfigId;
    private long identityId;

    public SharedSshConfigIdentityDBModel() {
    }

    public SharedSshConfigIdentityDBModel(long sshConfigId, long identityId) {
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
