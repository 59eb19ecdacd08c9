/*
 * Wraps a crypto system built from a raw encryption key and offers decryption, error codes and
 * disposal. The factory only forwards to the constructor.
 */
package app.crypto;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;

/**
 * Crypto system created from an encryption key.
 */
public final class EncryptionKeyCrypto {
    private final CryptoSystem system;

    public EncryptionKeyCrypto(final byte[] key) {
        // Init runs on every construction; a false result throws IllegalStateException, so no
        // instance ever exists without a system.
        if (!Crypto.Init()) {
            throw new IllegalStateException("Unable to init crypto system.");
        }
        system = Crypto.Systems.FromEncryptionKey(key);
    }

    public int getLastErrorAndDispose() {
        return system.getLastErrorAndDispose();
    }

    public int getLastError() {
        return system.getLastError();
    }

    public byte[] decrypt(final byte[] cipher) {
        return system.decrypt(cipher);
    }

    /**
     * Releases the underlying system; decrypt should not follow.
     */
    public void dispose() {
        system.dispose();
    }

    public static final class Factory {
        public EncryptionKeyCrypto create(final byte[] key) {
            return new EncryptionKeyCrypto(key);
        }
    }
}
