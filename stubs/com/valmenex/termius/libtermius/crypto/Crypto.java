// Stand-in for the terminal library's native crypto entry point (libtermius Crypto): builds the
// crypto systems (secret box from a key or a password, public-key box from a key pair, team
// owner/member systems) on BouncyCastle; see Nacl for the primitives.
package com.valmenex.termius.libtermius.crypto;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

public final class Crypto {
    static final int ERROR_NONE = 0;
    static final int ERROR_KEY = 1;
    static final int ERROR_DECRYPT = 2;
    static final int ERROR_INPUT = 3;
    static final int ERROR_DISPOSED = 4;

    private static volatile boolean initialized;

    private Crypto() {
    }

    /** Seeds the random source once; false when no secure random source is available. */
    public static synchronized boolean Init() {
        if (!initialized) {
            try {
                Nacl.randomBytes(Nacl.KEY_SIZE);
                initialized = true;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return true;
    }

    public static final class Systems {
        private Systems() {
        }

        /** Secret box under a 32-byte key. */
        public static CryptoSystem FromEncryptionKey(byte[] key) {
            if (key == null || key.length != Nacl.KEY_SIZE) {
                return new CryptoSystem(null, ERROR_KEY);
            }
            return new CryptoSystem(key.clone(), ERROR_NONE);
        }

        /** Public-key box between the pair's public key and its private key. */
        public static CryptoSystem FromKeyPair(KeyPair keyPair) {
            byte[] key = keyPair == null ? null : Nacl.boxKey(keyPair.getPublicKey(), keyPair.getPrivateKey());
            return new CryptoSystem(key, key == null ? ERROR_KEY : ERROR_NONE);
        }

        /** Secret box under the key derived from the password with Argon2id. */
        public static CryptoSystem FromPassword(byte[] password, byte[] salt) {
            if (password == null || salt == null || salt.length < 8) {
                return new CryptoSystem(null, ERROR_INPUT);
            }
            Argon2BytesGenerator generator = new Argon2BytesGenerator();
            generator.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
                    .withVersion(Argon2Parameters.ARGON2_VERSION_13)
                    .withIterations(2)
                    .withMemoryAsKB(64 * 1024)
                    .withParallelism(1)
                    .withSalt(salt)
                    .build());
            byte[] key = new byte[Nacl.KEY_SIZE];
            generator.generateBytes(password, key);
            return new CryptoSystem(key, ERROR_NONE);
        }

        /**
         * Secret box under the shared key that the owner boxed for this member
         * (see CryptoSystemForOwner.exchangeSecret).
         */
        public static CryptoSystem ForMember(byte[] ownerPublicKey, byte[] privateKey, byte[] encryptedKey) {
            byte[] boxKey = Nacl.boxKey(ownerPublicKey, privateKey);
            if (boxKey == null) {
                return new CryptoSystem(null, ERROR_KEY);
            }
            byte[] key = openSharedKey(boxKey, encryptedKey);
            return new CryptoSystem(key, key == null ? ERROR_DECRYPT : ERROR_NONE);
        }

        /** The owner's system: the shared key was boxed with the owner's own key pair. */
        public static CryptoSystemForOwner ForOwner(KeyPair keyPair, byte[] encryptedKey) {
            byte[] boxKey = keyPair == null ? null : Nacl.boxKey(keyPair.getPublicKey(), keyPair.getPrivateKey());
            if (boxKey == null) {
                return new CryptoSystemForOwner(null, null, ERROR_KEY);
            }
            byte[] key = openSharedKey(boxKey, encryptedKey);
            return new CryptoSystemForOwner(key, keyPair.getPrivateKey().clone(), key == null ? ERROR_DECRYPT : ERROR_NONE);
        }

        private static byte[] openSharedKey(byte[] boxKey, byte[] encryptedKey) {
            byte[] key = Nacl.secretBoxOpen(boxKey, encryptedKey);
            return key != null && key.length == Nacl.KEY_SIZE ? key : null;
        }
    }
}
