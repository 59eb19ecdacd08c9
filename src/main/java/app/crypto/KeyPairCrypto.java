/*
 * Wraps a crypto system built from a public/private key pair and offers encryption, decryption,
 * error codes and disposal. Each construction first initialises the crypto library and throws
 * IllegalStateException if that fails. The factory builds instances either from a ready KeyPair or
 * by packing raw public and private key bytes into one.
 */
package app.crypto;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;
import com.valmenex.termius.libtermius.crypto.KeyPair;

/**
 * Crypto system created from a {@link KeyPair}.
 */
public final class KeyPairCrypto {
    private final CryptoSystem system;

    public KeyPairCrypto(final KeyPair keyPair) {
        if (!Crypto.Init()) {
            throw new IllegalStateException("Unable to init crypto system.");
        }
        this.system = Crypto.Systems.FromKeyPair(keyPair);
    }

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

    public void dispose() {
        system.dispose();
    }

    /** Creates KeyPairCrypto instances from KeyPair objects or raw byte arrays. */
    public static final class Factory {
        public KeyPairCrypto create(final KeyPair keyPair) {
            return new KeyPairCrypto(keyPair);
        }

        /**
         * The public key goes first and the private key second, the same order the KeyPair
         * constructor takes them in.
         */
        public KeyPairCrypto createFromKeys(final byte[] publicKey, final byte[] privateKey) {
            return new KeyPairCrypto(new KeyPair(publicKey, privateKey));
        }
    }
}
