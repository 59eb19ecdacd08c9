package app.crypto;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystemForOwner;
import com.valmenex.termius.libtermius.crypto.KeyPair;

/**
 * Owner-side crypto system created from the owner's key pair and an encrypted key.
 */
public final class OwnerCrypto {
    private final CryptoSystemForOwner system;

    public OwnerCrypto(final KeyPair keyPair, final byte[] encryptedKey) {
        // Every construction checks initialization first; a false result throws instead of
        // creating the owner system.
        if (!Crypto.Init()) {
            throw new IllegalStateException("Unable to init crypto system.");
        }
        system = Crypto.Systems.ForOwner(keyPair, encryptedKey);
    }

    /**
     * Exchanges a secret with the given public key.
     */
    public byte[] exchangeSecret(final byte[] publicKey) {
        return system.exchangeSecret(publicKey);
    }

    /**
     * Reads the last error and disposes the system together, so exchangeSecret should not be
     * called after this.
     */
    public int getLastErrorAndDispose() {
        return system.getLastErrorAndDispose();
    }

    /** Creates OwnerCrypto instances from the owner's key material. */
    public static final class Factory {
        /**
         * Wraps the raw public and private key bytes in a new KeyPair before building the owner
         * system.
         */
        public OwnerCrypto create(final byte[] publicKey, final byte[] privateKey, final byte[] encryptedKey) {
            return new OwnerCrypto(new KeyPair(publicKey, privateKey), encryptedKey);
        }
    }
}
