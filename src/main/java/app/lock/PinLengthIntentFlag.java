/*
 * Configures ActivityHelper for the PIN-length marker key that AppLockManager also reads. It
 * supplies a six-byte default, the UTF-8 bytes of the SHA-256 text of "disabled_pin_code_6_length"
 * as the expected value, and a length of 6.
 */
package app.lock;

import app.keystore.KeyValueStorage;
import app.sync.keys.BytesToTextUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class PinLengthIntentFlag extends ActivityHelper {

    private static final byte[] pinLengthFallback;

    public static final Companion companion = new Companion(null);

    static {
        // None of these six bytes can occur in UTF-8 output, so this value can never equal the
        // bytes getHash returns.
        byte[] bArr = new byte[6];
        bArr[0] = (byte) -3;
        bArr[1] = (byte) -4;
        bArr[2] = (byte) -7;
        bArr[3] = (byte) -2;
        bArr[4] = (byte) -2;
        bArr[5] = (byte) -4;
        pinLengthFallback = bArr;
    }

    public PinLengthIntentFlag(KeyValueStorage keyValueStorage) {
        super(keyValueStorage);
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
    }

    @Override
    public byte[] getSalt() {
        return pinLengthFallback;
    }

    @Override
    public byte[] getHash() {
        String sha256 = BytesToTextUtil.getSha256("disabled_pin_code_6_length");
        Intrinsics.checkNotNullExpressionValue(sha256, "getSHA256(...)");
        byte[] bytes = sha256.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return bytes;
    }

    @Override
    public String getKey() {
        // Must stay identical to the PIN-length marker key used in AppLockManager, or the two
        // would read different entries.
        return "365F6C656E6774685F70696E5F636F6465";
    }

    @Override
    public int getLength() {
        // Equals the size of the array getSalt returns.
        return 6;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
