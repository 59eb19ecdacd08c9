/*
 * Wraps a crypto system derived from a password and a salt and offers encryption, decryption,
 * error lookup and disposal. The factory only forwards to the constructor.
 */
package app.crypto;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;

/**
 * Crypto system created from a password and a salt.
 */
public final class PasswordCrypto {
    private final CryptoSystem system;

    public PasswordCrypto(final byte[] password, final byte[] salt) {
        // Init runs on every construction; a false result throws IllegalStateException before any
        // system is derived from the password.
        if (!Crypto.Init()) {
            throw new IllegalStateException("Unable to init crypto system.");
        }
        this.system = Crypto.Systems.FromPassword(password, salt);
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

    /** Creates PasswordCrypto instances from password and salt bytes. */
    public static final class Factory {
        public PasswordCrypto create(final byte[] password, final byte[] salt) {
            return new PasswordCrypto(password, salt);
        }
    }
}
