/*
 * Holds one SSH key row as mutable strings over SyncableModel's sync state. It implements
 * java.io.Serializable so it can travel as a serialized value. The three constructors chain into
 * the seven-argument one, which alone assigns fields, so the shorter ones fill the values they
 * lack with null.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * An SSH key of the keychain. Keys kept in the Android keystore have a biometric alias and no
 * private key.
 */
public class SshKeyDBModel extends SyncableModel implements java.io.Serializable {

    private String label;
    private String passphrase;
    private String privateKey;
    private String publicKey;
    private String keyType;
    private String biometricAlias;
    private String dateTime;

    /**
     * Java serialization does not save SyncableModel's fields, because that class is not
     * Serializable. On reading back, its field initializers run again, so idInDatabase is 0,
     * idOnServer is NO_ID_ON_SERVER and status is STATUS_SYNCED.
     */
    public SshKeyDBModel() {
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        // Leaves keyType, biometricAlias and dateTime null.
        this(label, passphrase, privateKey, publicKey, null, null, null);
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String keyType, String dateTime) {
        // Passes null for biometricAlias only. In the full constructor biometricAlias comes before
        // dateTime, so the argument order matters.
        this(label, passphrase, privateKey, publicKey, keyType, null, dateTime);
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String keyType, String biometricAlias, String dateTime) {
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.keyType = keyType;
        this.biometricAlias = biometricAlias;
        this.dateTime = dateTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getBiometricAlias() {
        return biometricAlias;
    }

    public void setBiometricAlias(String biometricAlias) {
        this.biometricAlias = biometricAlias;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
