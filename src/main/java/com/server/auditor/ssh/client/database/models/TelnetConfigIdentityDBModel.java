/*
 * Holds one link row that joins a Telnet config to an identity by their local ids, with sync state
 * from SyncableModel.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * Links a Telnet config to the identity it logs in with.
 */
public class TelnetConfigIdentityDBModel extends SyncableModel {

    /**
     * Primitive longs, so after the empty constructor both ids read as 0 until the setters run.
     */
    private long telnetConfigId;
    private long identityId;

    public TelnetConfigIdentityDBModel() {
    }

    public TelnetConfigIdentityDBModel(long telnetConfigId, long identityId) {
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
