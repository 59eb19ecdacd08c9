/*
 * Holds one known-host row: a host name paired with a public key string, plus the sync state
 * inherited from SyncableModel. Both fields are set either by the two-argument constructor or by
 * the setters after the empty one.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A known host: a host name with the public key it presented.
 */
public class KnownHostsDBModel extends SyncableModel {

    private String hostname;
    private String publicKey;

    public KnownHostsDBModel() {
    }

    public KnownHostsDBModel(String hostname, String publicKey) {
        this.hostname = hostname;
        this.publicKey = publicKey;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
