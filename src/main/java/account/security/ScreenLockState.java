/*
 * Reports whether the lock pattern and PIN codes are in their disabled state. Each check reads
 * encoded bytes from the key-value store and compares them with the encoded disabled markers that
 * AccountWiper writes. Every read supplies its own fixed byte array as the default, so a missing
 * entry comes back as that array.
 */
package account.security;

import android.content.Context;

import com.server.auditor.ssh.client.app.TermiusStorage;

import app.keystore.KeyValueStorage;
import kotlin.text.Charsets;
import app.sync.keys.BytesToTextUtil;

import java.util.Arrays;

public abstract class ScreenLockState {

    /**
     * Returns true when the stored bytes differ from the encoded disabled marker, or when they
     * equal the default returned for an absent key.
     */
    public static boolean isLockPatternDisabled(Context context) {
        KeyValueStorage store = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] emptyPattern = {(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFD};
        byte[] disabledPattern = BytesToTextUtil.lockPatternToText("disabled_lock_pattern").getBytes(Charsets.UTF_8);
        byte[] savedPatternEncoded = store.getBytes("70696E5F73637265656E5F6C6F636B5F636F6465",
                emptyPattern);
        return !Arrays.equals(savedPatternEncoded, disabledPattern) ||
                Arrays.equals(savedPatternEncoded, emptyPattern);
    }

    /**
     * Uses the same comparison as isLockPatternDisabled, applied to the PIN entry with a four-byte
     * default.
     */
    private static boolean isPinCodeDisabled() {
        KeyValueStorage store = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] disabledPinCode = BytesToTextUtil.pinCodeToText("disabled_pin_code").getBytes(Charsets.UTF_8);
        byte emptyVal = (byte) 0xFF;
        byte[] emptyPinCodeValue = {emptyVal, emptyVal, emptyVal, emptyVal};
        byte[] savedPinCodeEncoded = store.getBytes("70696E5F73637265656E5F696E74656E745F636F6465",
                emptyPinCodeValue);
        return !Arrays.equals(savedPinCodeEncoded, disabledPinCode) ||
                Arrays.equals(savedPinCodeEncoded, emptyPinCodeValue);
    }

    /**
     * Runs the same check on a second PIN entry with its own key and marker, sharing the four-byte
     * default.
     */
    private static boolean isPinCode6Disabled() {
        KeyValueStorage store = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] disabledPinCode = BytesToTextUtil.pinCodeToText("disabled_pin_code_6_length").getBytes(Charsets.UTF_8);
        byte emptyVal = (byte) 0xFF;
        byte[] emptyPinCodeValue = {emptyVal, emptyVal, emptyVal, emptyVal};
        byte[] savedPinCodeEncoded = store.getBytes("365F6C656E6774685F70696E5F636F6465",
                emptyPinCodeValue);
        return !Arrays.equals(savedPinCodeEncoded, disabledPinCode) ||
                Arrays.equals(savedPinCodeEncoded, emptyPinCodeValue);
    }

    /**
     * isPinCodeDisabled is evaluated first; if it returns true, the second store read is skipped.
     */
    public static boolean isAnyPinDisabled(Context context) {
        return isPinCodeDisabled() || isPinCode6Disabled();
    }
}
