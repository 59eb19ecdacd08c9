/*
 * Encodes a boolean as salt text followed by "true" or "false" and decodes it back; decoding
 * returns the default for text shorter than salt plus four characters or with another prefix.
 */
package app.lock;

import kotlin.jvm.internal.Intrinsics;

public abstract class SaltedFlagUtils {
    public static final String saltFlag(boolean flag, String salt) {
        Intrinsics.checkNotNullParameter(salt, "salt");
        return salt + flag;
    }

    public static final boolean matchesSaltedFlag(String str, String salt, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(salt, "salt");
        if (str.length() < salt.length() + 4) {
            return defaultValue;
        }
        if (!Intrinsics.areEqual(str.substring(0, salt.length()), salt)) {
            return defaultValue;
        }
        // Any suffix other than "true", ignoring case, parses as false, e.g. salt + "true1".
        return Boolean.parseBoolean(str.substring(salt.length(), str.length()).toString());
    }
}
