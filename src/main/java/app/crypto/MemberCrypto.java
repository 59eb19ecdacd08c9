package app.crypto;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;
import com.valmenex.termius.libtermius.crypto.KeyPair;

/**
 * Crypto system for a member, created from the owner's public key, a private key and an
 * encrypted key.
 */
public final class MemberCrypto {
    private final CryptoSystem system;

    /**
     * @param ownerPublicKey public key of the owner
     * @param privateKey     private key bytes; may be null
     * @param encryptedKey   encrypted key
     */
    public MemberCrypto(final byte[] ownerPublicKey, final byte[] privateKey, final byte[] encryptedKey) {
        // Initialization must succeed before any system is built; a false result aborts
        // construction with IllegalStateException, so no instance ever holds an uninitialized
        // system.
        if (!Crypto.Init()) {
            throw new IllegalStateException("Unable to init crypto system.");
        }
        system = Crypto.Systems.ForMember(ownerPublicKey, privateKey, encryptedKey);
    }

    /**
     * Returns the last error code and disposes the system in one call; the instance should not be
     * used for encryption afterwards.
     */
    public int getLastErrorAndDispose() {
        return system.getLastErrorAndDispose();
    }

    public int getLastError() {
        return system.getLastError();
    }

    public byte[] encrypt(final byte[] data) {
        return system.encrypt(data);
    }

    public byte[] decrypt(final byte[] cipher) {
        return system.decrypt(cipher);
    }

    /**
     * Releases the underlying system; call once, after the last encrypt or decrypt.
     */
    public void dispose() {
        system.dispose();
    }

    /** Creates MemberCrypto instances. */
    public static final class Factory {
        /**
         * The key pair's own public key is passed in the owner public key position.
         */
        public MemberCrypto create(final KeyPair keyPair, final byte[] encryptedKey) {
            return new MemberCrypto(keyPair.getPublicKey(), keyPair.getPrivateKey(), encryptedKey);
        }

        /** Creates an instance from raw key bytes. */
        public MemberCrypto createFromKeys(final byte[] ownerPublicKey, final byte[] privateKey, final byte[] encryptedKey) {
            return new MemberCrypto(ownerPublicKey, privateKey, encryptedKey);
        }
    }
}
