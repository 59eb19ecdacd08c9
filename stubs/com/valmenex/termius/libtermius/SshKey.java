// Stand-in for the terminal library's native SshKey result: an SSH key pair as text (OpenSSH
// private key, "type base64" public key line), its type code and its SHA256 fingerprint.
package com.valmenex.termius.libtermius;

public final class SshKey {
    private final String privateKey;
    private final String publicKey;
    private final int type;
    private final String fingerprint;

    public SshKey(String privateKey, String publicKey, int type, String fingerprint) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.type = type;
        this.fingerprint = fingerprint;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /** 0 RSA, 1 DSA, 2 ECDSA, 3 Ed25519, 4 FIDO ECDSA, 5 FIDO Ed25519, -1 unknown. */
    public int getType() {
        return type;
    }

    public String getFingerprint() {
        return fingerprint;
    }
}
