/*
 * Holds one port forwarding rule row as mutable fields over SyncableModel's sync state. The
 * seven-argument constructor sets every field in one call. The empty one leaves both ports at 0
 * and the strings and hostId null, so a rule built that way needs its setters called before use.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A port forwarding rule of a host: local, remote or dynamic, with its ports and addresses.
 */
public class RuleDBModel extends SyncableModel {

    private String type;
    private String host;
    /**
     * Ports are primitive ints, so an unset port reads as 0 rather than null; no range is enforced
     * on them here.
     */
    private int localPort;
    private int remotePort;
    private String boundAddress;
    private String label;
    /**
     * Boxed Long, so a rule can hold a null host id, unlike the primitive long ids of the link
     * models.
     */
    private Long hostId;

    public RuleDBModel() {
    }

    public RuleDBModel(String type, String host, int localPort, int remotePort, String boundAddress, String label, Long hostId) {
        this.type = type;
        this.host = host;
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.boundAddress = boundAddress;
        this.label = label;
        this.hostId = hostId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
