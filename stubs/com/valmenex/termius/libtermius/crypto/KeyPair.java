// Stand-in for the terminal library's crypto KeyPair (libtermius native crypto): the raw X25519
// public and private key bytes of a box key pair.
package com.valmenex.termius.libtermius.crypto;

public final class KeyPair {
    private final byte[] publicKey;
    private final byte[] privateKey;

    public KeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
