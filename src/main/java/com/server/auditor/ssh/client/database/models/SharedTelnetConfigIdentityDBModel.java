package com.server.auditor.ssh.client.database.models;

/**
 * Links a Telnet config of a shared host or group to the identity it logs in with.
 */
public class SharedTelnetConfigIdentityDBModel extends SyncableModel {

    private long telnetConfigId;
    private long identityId;

    public SharedTelnetConfigIdentityDBModel() {
    }

    public SharedTelnetConfigIdentityDBModel(long telnetConfigId, long identityId) {
        this.telnetConfigId = telnetConfigId;
        this.identityId = identityId;
    }

    public long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(long identityId) {
        this.identityId = identityId;
    }
}
