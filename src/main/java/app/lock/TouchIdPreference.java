/*
 * Reads whether touch ID unlock is on from a salted flag; a missing entry defaults to the salted
 * false form and therefore reads as disabled.
 */
package app.lock;

import app.keystore.KeyValueStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.nio.charset.Charset;

public final class TouchIdPreference {
    private final KeyValueStorage storage;

    public TouchIdPreference(KeyValueStorage keyValueStorage) {
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
        this.storage = keyValueStorage;
    }

    public final boolean isTouchIdEnabled() {
        String saltedFlag = SaltedFlagUtils.saltFlag(false, "7573655F746F7563685F6964");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = saltedFlag.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // The value comes from TermiusStorage.getInstance()'s key-value storage; text with a
        // different prefix or too short also yields false.
        return SaltedFlagUtils.matchesSaltedFlag(
            new String(TermiusStorage.getInstance().getKeyValueStorage().get("7573655F746F7563685F6964", bytes), charset),
            "7573655F746F7563685F6964",
            false
        );
    }
}
