/*
 * Checks a six-digit time-based code by computing HMAC-SHA1 codes from a base32 secret for the
 * current 30-second step and the steps on either side, and accepts any exact match.
 */
package syncserver;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the sync server stand-in: checks time-based one-time codes (RFC 6238: HMAC-SHA1,
 * 30-second steps, 6 digits) against a base32 secret, allowing one step of clock drift.
 */
public final class Totp {

    private Totp() {
    }

    static boolean matches(String base32Secret, String code) {
        long step = System.currentTimeMillis() / 30_000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (code(base32Secret, s).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** The code of the given 30-second step. */
    public static String code(String base32Secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(decodeBase32(base32Secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format(Locale.ROOT, "%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decodeBase32(String text) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        ByteBuffer out = ByteBuffer.allocate(text.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase(Locale.ROOT).toCharArray()) {
            buffer = (buffer << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}
