// Stand-in for the terminal library's native owner crypto system (libtermius crypto): holds the
// shared symmetric key opened with the owner's key pair and boxes it for members' public keys.
package com.valmenex.termius.libtermius.crypto;

public final class CryptoSystemForOwner extends CryptoSystem {
    private final byte[] ownerPrivateKey;

    CryptoSystemForOwner(byte[] key, byte[] ownerPrivateKey, int error) {
        super(key, error);
        this.ownerPrivateKey = ownerPrivateKey;
    }

    /**
     * Boxes the shared key for the member with the given public key; the member opens it with
     * Crypto.Systems.ForMember(ownerPublicKey, memberPrivateKey, result).
     */
    public byte[] exchangeSecret(byte[] publicKey) {
        if (!checkReady(publicKey)) {
            return null;
        }
        byte[] boxKey = Nacl.boxKey(publicKey, ownerPrivateKey);
        if (boxKey == null) {
            setLastError(Crypto.ERROR_KEY);
            return null;
        }
        setLastError(Crypto.ERROR_NONE);
        return Nacl.secretBox(boxKey, key());
    }
}
