/*
 * Holds one certificate row: the certificate text in material and the local id of its key, with
 * sync state from SyncableModel.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * An OpenSSH certificate linked to an SSH key by the key's local id.
 */
public class SshCertificateDBModel extends SyncableModel {

    private String material;
    private long keyId;

    public SshCertificateDBModel() {
    }

    /**
     * The shared flag belongs to SyncableModel, so it is set through setShared rather than
     * assigned.
     */
    public SshCertificateDBModel(String material, long keyId, boolean shared) {
        this.material = material;
        this.keyId = keyId;
        setShared(shared);
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }
}
