/*
 * Pulls the major.minor version out of an SSH software version string and returns it as a Double.
 * It uses one precompiled pattern anchored at the start of the string. No match, no named group or
 * an unparseable number all give null.
 */
package app.hostmenu;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.text.jdk8.RegexExtensionsJDK8Kt;

public abstract class SshVersionParser {

    public static final Companion Companion = new Companion(null);

    /**
     * The named group "version" captures digits, a dot and digits. The optional infix before it
     * and an optional "p" plus digits after it must match, but they are not part of the result.
     */
    private static final Regex versionPattern =
        new Regex("^OpenSSH_(for_Windows_)?(?<version>\\d+\\.\\d+)(p\\d+)?");

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Example: the pattern's prefix followed by "8.9p1" gives 8.9. A string that does not
         * start with the prefix finds no match and gives null.
         */
        public final Double parseOpenSshVersion(final String softwareVersion) {
            Intrinsics.checkNotNullParameter(softwareVersion, "softwareVersion");
            Double version = null;
            try {
                MatchResult matchResult =
                    getVersionPattern().find(softwareVersion, 0);

                MatchGroupCollection vDestructured =
                    matchResult != null ? matchResult.getGroups() : null;

                // Looking up a group by name uses the JDK 8 extension. Exceptions it throws fall
                // into the catch below, and the method then returns null.
                MatchGroup versionGroup = vDestructured != null
                    ? RegexExtensionsJDK8Kt.get(vDestructured, "version")
                    : null;

                String version2 = versionGroup != null
                    ? versionGroup.getValue()
                    : null;

                if (version2 != null) {
                    version = StringsKt.toDoubleOrNull(version2);
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException | UnsupportedOperationException ignored) {
                // regex or conversion failed, return null
            }

            return version;
        }
    }

    public static final Regex getVersionPattern() {
        return versionPattern;
    }
}
