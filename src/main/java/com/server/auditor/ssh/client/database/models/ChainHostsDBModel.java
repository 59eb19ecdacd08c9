package com.server.auditor.ssh.client.database.models;

/**
 * The jump hosts a host is reached through, as the list of their local ids.
 */
public class ChainHostsDBModel extends SyncableModel {

    private long hostId;
    private String chainigHosts;

    public ChainHostsDBModel() {
    }

    public ChainHostsDBModel(long hostId, String chainigHosts) {
        this.hostId = hostId;
        this.chainigHosts = chainigHosts;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }
}
