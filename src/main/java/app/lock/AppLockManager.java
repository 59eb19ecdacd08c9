/*
 * Decides when PinScreenActivity must be shown, using lock state kept in the key-value storage
 * from TermiusStorage under hex-named keys. That state is a salted boolean flag, a millisecond
 * timestamp, a timeout in minutes, and three marker keys compared against hashes of fixed
 * "disabled_..." strings. onAppResumed and checkLock derive a deadline from timestamp plus timeout
 * and either launch the screen after setting the flag to true, or call setLocked, which stores
 * false and the current time. refreshUnlockTime moves the timestamp forward only while the flag is
 * false and some marker differs from its hash.
 */
package app.lock;

import android.content.Context;
import android.content.Intent;

import app.di.ServiceContainer;
import app.hostmenu.PinLockRequester;
import app.keystore.KeyValueStorage;
import app.sync.keys.BytesToTextUtil;
import app.util.StringParser;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class AppLockManager {
    /**
     * Defaults passed to get for the three marker keys, Fallback arrays in the is...Changed checks
     * and Seed arrays in refreshUnlockTime; none of their bytes can occur in UTF-8 output, so a
     * missing key never equals a stored hash string.
     */
    private static final byte[] patternFallback = {-2, -2, -2, -2, -3};
    private static final byte[] patternSeed = {-2, -1, -3};
    private static final byte[] pinIntentFallback = {-1, -1, -1, -1};
    private static final byte[] pinIntentSeed = {-1, -2, -3};
    private static final byte[] pinLengthFallback = {-1, -1, -1, -1, -1, -1};
    private static final byte[] pinLengthSeed = {-1, -2, -3, -3, -2, -1};

    public static final Companion companion = new Companion(null);

    /**
     * PinLockRequester callback: true starts a profile-and-bulk sync, false a full sync tagged
     * "offline"; it returns Unit to serve as a Kotlin function value.
     */
    private static Unit syncOrLogOffline(boolean syncOffline) {
        if (syncOffline) {
            ServiceContainer.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        } else {
            ServiceContainer.getInstance().getSyncServiceHelper().startFullSync("offline");
        }
        return Unit.INSTANCE;
    }

    /**
     * Stores the salted false flag and the current time, so the next checkLock measures its
     * deadline from now; e.g. written at 1,000,000 ms with a 5-minute timeout, it holds until
     * 1,300,000 ms.
     */
    public static void setLocked(KeyValueStorage keyValueStorage) {
        String saltedFlag = SaltedFlagUtils.saltFlag(false, "6170705F6C6F636B6564");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = saltedFlag.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        keyValueStorage.put("6170705F6C6F636B6564", bytes);
        String currentTimeMillis = String.valueOf(System.currentTimeMillis());

        byte[] bytes2 = currentTimeMillis.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        keyValueStorage.put("6170705F756E6C6F636B5F74696D65", bytes2);
    }

    /**
     * Sets the flag to true before launching, so later checks still see the lock as pending until
     * something stores false again.
     */
    private static void showPinScreen(KeyValueStorage keyValueStorage, Context context) {
        String saltedFlag = SaltedFlagUtils.saltFlag(true, "6170705F6C6F636B6564");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = saltedFlag.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        keyValueStorage.put("6170705F6C6F636B6564", bytes);
        Intent intent = new Intent(context.getApplicationContext(), PinScreenActivity.class);
        // NEW_TASK is required when starting from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("pin_screen_action_enter");
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * True whenever the stored marker differs from the UTF-8 bytes of the hash text, which
     * includes an absent key because the fallback can never match; isPinCodeChanged and
     * isPinLengthChanged apply the same test with SHA-256.
     */
    private final boolean isLockPatternChanged(KeyValueStorage keyValueStorage) {
        byte[] stored = keyValueStorage.get("70696E5F73637265656E5F6C6F636B5F636F6465", patternFallback);
        String sha1 = BytesToTextUtil.getSha1("disabled_lock_pattern");
        Intrinsics.checkNotNullExpressionValue(sha1, "getSHA1(...)");
        byte[] bytes = sha1.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return !Arrays.equals(stored, bytes) || Arrays.equals(stored, patternFallback);
    }

    private final boolean isPinCodeChanged(KeyValueStorage keyValueStorage) {
        byte[] stored = keyValueStorage.get("70696E5F73637265656E5F696E74656E745F636F6465", pinIntentFallback);
        String sha256 = BytesToTextUtil.getSha256("disabled_pin_code");
        Intrinsics.checkNotNullExpressionValue(sha256, "getSHA256(...)");
        byte[] bytes = sha256.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return !Arrays.equals(stored, bytes) || Arrays.equals(stored, pinIntentFallback);
    }

    private final boolean isPinLengthChanged(KeyValueStorage keyValueStorage) {
        byte[] stored = keyValueStorage.get("365F6C656E6774685F70696E5F636F6465", pinLengthFallback);
        String sha256 = BytesToTextUtil.getSha256("disabled_pin_code_6_length");
        Intrinsics.checkNotNullExpressionValue(sha256, "getSHA256(...)");
        byte[] bytes = sha256.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return !Arrays.equals(stored, bytes) || Arrays.equals(stored, pinLengthFallback);
    }

    /**
     * When the user is logged in with sync enabled it first asks PinLockRequester to sync; every
     * path then writes state, through either showPinScreen or setLocked.
     */
    public final void checkLock(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        long now = System.currentTimeMillis();
        Charset charset = Charsets.UTF_8;
        byte[] bytes = "0".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] storedTimeout = keyValueStorage.get("70696E5F636F64655F74696D65", bytes);
        String timeoutMinutes = String.valueOf(StringParser.parseLong(new String(storedTimeout, charset), 0L));
        String saltedFlag = SaltedFlagUtils.saltFlag(true, "6170705F6C6F636B6564");
        byte[] bytes2 = saltedFlag.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        // The default is the salted true form, so an absent flag counts as set and forces the
        // check below.
        byte[] storedFlag = keyValueStorage.get("6170705F6C6F636B6564", bytes2);
        boolean flagSet = SaltedFlagUtils.matchesSaltedFlag(
            new String(storedFlag, charset), "6170705F6C6F636B6564", true
        );
        byte[] bytes3 = "0".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
        byte[] storedTime = keyValueStorage.get("6170705F756E6C6F636B5F74696D65", bytes3);
        // Deadline in ms is timestamp plus minutes × 60000; e.g. 1,000,000 and 5 give 1,300,000,
        // so a call at 1,200,000 has not expired. A missing timestamp reads as "0", so the
        // deadline has passed.
        long deadline = StringParser.parseLong(new String(storedTime, charset), 0L)
                + Integer.valueOf(timeoutMinutes).intValue() * 60000L;

        if (TermiusStorage.getInstance().isLoggedIn() && TermiusStorage.getInstance().isSyncEnabled()) {
            PinLockRequester.request(isOnline -> syncOrLogOffline(isOnline));
        }
        // Any of flag set, app in foreground or deadline reached leads to the marker check;
        // otherwise setLocked only resets flag and timestamp.
        if (flagSet || TermiusApplication.isInForeground() || now >= deadline) {
            Intrinsics.checkNotNull(keyValueStorage);
            if (isAnyLockChanged(keyValueStorage)) {
                // A timeout whose parsed text is exactly "31" skips the screen and resets state
                // instead.
                if (Intrinsics.areEqual(timeoutMinutes, "31")) {
                    setLocked(keyValueStorage);
                } else {
                    showPinScreen(keyValueStorage, context);
                }
            } else {
                setLocked(keyValueStorage);
            }
        } else {
            setLocked(keyValueStorage);
        }
    }

    /**
     * Short-circuits in the order PIN, PIN length, pattern, so later markers are not read once one
     * differs.
     */
    public final boolean isAnyLockChanged(KeyValueStorage keyValueStorage) {
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
        return isPinCodeChanged(keyValueStorage)
                || isPinLengthChanged(keyValueStorage)
                || isLockPatternChanged(keyValueStorage);
    }

    /**
     * A true or absent flag hands over to checkLock; otherwise only the timestamp is refreshed, so
     * the deadline is measured from this resume.
     */
    public final void onAppResumed(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        String saltedFlag = SaltedFlagUtils.saltFlag(true, "6170705F6C6F636B6564");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = saltedFlag.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] storedFlag = keyValueStorage.get("6170705F6C6F636B6564", bytes);
        if (SaltedFlagUtils.matchesSaltedFlag(new String(storedFlag, charset), "6170705F6C6F636B6564", true)) {
            checkLock(context);
        } else {
            String currentTimeMillis = String.valueOf(System.currentTimeMillis());
            byte[] bytes2 = currentTimeMillis.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
            keyValueStorage.put("6170705F756E6C6F636B5F74696D65", bytes2);
        }
    }

    public final void refreshUnlockTime(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] storedPinCode = keyValueStorage.get("70696E5F73637265656E5F696E74656E745F636F6465", pinIntentSeed);
        String sha256 = BytesToTextUtil.getSha256("disabled_pin_code");
        Intrinsics.checkNotNullExpressionValue(sha256, "getSHA256(...)");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = sha256.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Each later marker is read only after the earlier one matched its hash; any mismatch
        // falls through to the flag check.
        if (Arrays.equals(storedPinCode, bytes)) {
            byte[] storedPinLength = keyValueStorage.get("365F6C656E6774685F70696E5F636F6465", pinLengthSeed);
            String pinLengthHash = BytesToTextUtil.getSha256("disabled_pin_code_6_length");
            Intrinsics.checkNotNullExpressionValue(pinLengthHash, "getSHA256(...)");
            byte[] bytes2 = pinLengthHash.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
            if (Arrays.equals(storedPinLength, bytes2)) {
                byte[] storedPattern = keyValueStorage.get("70696E5F73637265656E5F6C6F636B5F636F6465", patternSeed);
                String sha1 = BytesToTextUtil.getSha1("disabled_lock_pattern");
                Intrinsics.checkNotNullExpressionValue(sha1, "getSHA1(...)");
                byte[] bytes3 = sha1.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
                if (Arrays.equals(storedPattern, bytes3)) {
                    return;
                }
            }
        }
        String saltedFlag = SaltedFlagUtils.saltFlag(true, "6170705F6C6F636B6564");
        byte[] bytes4 = saltedFlag.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes4, "getBytes(...)");
        byte[] storedFlag = keyValueStorage.get("6170705F6C6F636B6564", bytes4);
        // A true or absent flag leaves the timestamp unchanged, so the next checkLock still locks
        // through the flag.
        if (SaltedFlagUtils.matchesSaltedFlag(new String(storedFlag, charset), "6170705F6C6F636B6564", true)) {
            return;
        }
        String string = String.valueOf(System.currentTimeMillis());
        byte[] bytes5 = string.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes5, "getBytes(...)");
        keyValueStorage.put("6170705F756E6C6F636B5F74696D65", bytes5);
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
