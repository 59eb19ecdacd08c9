/*
 * Configures ActivityHelper for the PIN marker key that AppLockManager also reads. It supplies a
 * four-byte default, the UTF-8 bytes of the SHA-256 text of "disabled_pin_code" as the expected
 * value, and a length of 4.
 */
package app.lock;

import app.keystore.KeyValueStorage;
import app.sync.keys.BytesToTextUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class PinCodeIntentFlag extends ActivityHelper {

    private static final byte[] pinCodeFallback;

    public static final Companion companion = new Companion(null);

    static {
        // None of these four bytes can occur in UTF-8 output, so this value can never equal the
        // bytes getHash returns.
        byte[] bArr = new byte[4];
        bArr[0] = (byte) -3;
        bArr[1] = (byte) -4;
        bArr[2] = (byte) -5;
        bArr[3] = (byte) -1;
        pinCodeFallback = bArr;
    }

    public PinCodeIntentFlag(KeyValueStorage keyValueStorage) {
        super(keyValueStorage);
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
    }

    @Override
    public byte[] getSalt() {
        return pinCodeFallback;
    }

    @Override
    public byte[] getHash() {
        String sha256 = BytesToTextUtil.getSha256("disabled_pin_code");
        Intrinsics.checkNotNullExpressionValue(sha256, "getSHA256(...)");
        byte[] bytes = sha256.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return bytes;
    }

    @Override
    public String getKey() {
        // Must stay identical to the PIN marker key used in AppLockManager, or the two would read
        // different entries.
        return "70696E5F73637265656E5F696E74656E745F636F6465";
    }

    @Override
    public int getLength() {
        // Equals the size of the array getSalt returns.
        return 4;
    }

    public static final class Companion {

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
