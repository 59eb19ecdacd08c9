// Stand-in for the terminal library's native key generation options.
package com.valmenex.termius.libtermius.wrappers.options;

public final class KeygenOptions {
    private int keyType;
    private int bits;
    private String curve;
    private int rounds;
    private int encoding;
    private String password;
    private boolean includePublicKey;

    /** 0 RSA, 1 DSA, 2 ECDSA, 3 Ed25519, 4 and 5 the FIDO types. */
    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    /** "nistp256", "nistp384" or "nistp521" for ECDSA keys. */
    public String getCurve() {
        return curve;
    }

    public void setCurve(String curve) {
        this.curve = curve;
    }

    /** bcrypt KDF rounds of an encrypted OpenSSH private key; 0 means the default. */
    public int getRounds() {
        return rounds;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    /** The private key container; every encoding comes out as an OpenSSH private key here. */
    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIncludePublicKey() {
        return includePublicKey;
    }

    public void setIncludePublicKey(boolean includePublicKey) {
        this.includePublicKey = includePublicKey;
    }
}
