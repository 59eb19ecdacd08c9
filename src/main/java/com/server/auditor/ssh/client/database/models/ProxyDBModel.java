/*
 * Holds one proxy row as mutable fields over SyncableModel's sync state: a type string, a host, a
 * port and the id of the identity it logs in with. The empty constructor leaves port at 0 and the
 * other fields null until the setters run.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A proxy an SSH config connects through, with the identity it logs in with.
 */
public class ProxyDBModel extends SyncableModel {

    private String type;
    private String host;
    private int port;
    /**
     * Boxed Long, so the identity link can be null, while port is a primitive int that reads as 0
     * when unset.
     */
    private Long identityId;

    public ProxyDBModel() {
    }

    public ProxyDBModel(String type, String host, int port, Long identityId) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identityId = identityId;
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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
