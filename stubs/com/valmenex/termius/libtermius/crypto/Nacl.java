// Stand-in for the terminal library's native NaCl code (libtermius crypto): box and secretbox
// (X25519, XSalsa20, Poly1305) built on BouncyCastle's lightweight API.
package com.valmenex.termius.libtermius.crypto;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

import java.security.SecureRandom;

/** Secret-box and public-key-box primitives; output is nonce || tag || cipher text. */
final class Nacl {
    static final int KEY_SIZE = 32;
    static final int NONCE_SIZE = 24;
    static final int TAG_SIZE = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private Nacl() {
    }

    static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static byte[] secretBox(byte[] key, byte[] message) {
        byte[] nonce = randomBytes(NONCE_SIZE);
        XSalsa20Engine engine = stream(key, nonce);
        byte[] polyKey = new byte[KEY_SIZE];
        engine.processBytes(new byte[KEY_SIZE], 0, KEY_SIZE, polyKey, 0);
        byte[] out = new byte[NONCE_SIZE + TAG_SIZE + message.length];
        System.arraycopy(nonce, 0, out, 0, NONCE_SIZE);
        engine.processBytes(message, 0, message.length, out, NONCE_SIZE + TAG_SIZE);
        mac(polyKey, out, NONCE_SIZE + TAG_SIZE, message.length, out, NONCE_SIZE);
        return out;
    }

    /** Returns null when the box is too short or its tag doesn't match. */
    static byte[] secretBoxOpen(byte[] key, byte[] box) {
        if (box == null || box.length < NONCE_SIZE + TAG_SIZE) {
            return null;
        }
        XSalsa20Engine engine = stream(key, Arrays.copyOfRange(box, 0, NONCE_SIZE));
        byte[] polyKey = new byte[KEY_SIZE];
        engine.processBytes(new byte[KEY_SIZE], 0, KEY_SIZE, polyKey, 0);
        int length = box.length - NONCE_SIZE - TAG_SIZE;
        byte[] tag = new byte[TAG_SIZE];
        mac(polyKey, box, NONCE_SIZE + TAG_SIZE, length, tag, 0);
        if (!Arrays.constantTimeAreEqual(tag, Arrays.copyOfRange(box, NONCE_SIZE, NONCE_SIZE + TAG_SIZE))) {
            return null;
        }
        byte[] message = new byte[length];
        engine.processBytes(box, NONCE_SIZE + TAG_SIZE, length, message, 0);
        return message;
    }

    /** crypto_box_beforenm: HSalsa20 of the X25519 shared secret; null for a bad key. */
    static byte[] boxKey(byte[] publicKey, byte[] privateKey) {
        if (publicKey == null || privateKey == null
                || publicKey.length != KEY_SIZE || privateKey.length != KEY_SIZE) {
            return null;
        }
        byte[] shared = new byte[KEY_SIZE];
        if (!X25519.calculateAgreement(privateKey, 0, publicKey, 0, shared, 0)) {
            return null;
        }
        return hsalsa20(shared, new byte[16]);
    }

    private static byte[] hsalsa20(byte[] key, byte[] input) {
        int[] state = new int[16];
        state[0] = 0x61707865;
        state[5] = 0x3320646e;
        state[10] = 0x79622d32;
        state[15] = 0x6b206574;
        Pack.littleEndianToInt(key, 0, state, 1, 4);
        Pack.littleEndianToInt(key, 16, state, 11, 4);
        Pack.littleEndianToInt(input, 0, state, 6, 4);
        int[] x = new int[16];
        Salsa20Engine.salsaCore(20, state, x);
        int[] words = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[KEY_SIZE];
        for (int i = 0; i < words.length; i++) {
            // salsaCore adds the input state at the end; HSalsa20 leaves it out
            Pack.intToLittleEndian(x[words[i]] - state[words[i]], out, i * 4);
        }
        return out;
    }

    private static XSalsa20Engine stream(byte[] key, byte[] nonce) {
        XSalsa20Engine engine = new XSalsa20Engine();
        engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        return engine;
    }

    private static void mac(byte[] polyKey, byte[] data, int offset, int length, byte[] out, int outOffset) {
        Poly1305 poly = new Poly1305();
        poly.init(new KeyParameter(polyKey));
        poly.update(data, offset, length);
        poly.doFinal(out, outOffset);
    }
}
