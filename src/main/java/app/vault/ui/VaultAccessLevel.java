/*
 * Maps the premium-access flags to an access-level name through a shared companion instance.
 */
package app.vault.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.hostmenu.PremiumFeatures;

public abstract class VaultAccessLevel {

    public static final VaultAccessLevelCompanion Companion = new VaultAccessLevelCompanion(null);


    public static final class VaultAccessLevelCompanion {

        public VaultAccessLevelCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private VaultAccessLevelCompanion() {}

        private final boolean isReadOnly() {
            return !PremiumFeatures.Companion.hasWriteAccess();
        }

        public final String accessLevelName() {
            // Without access the result is Invisible and write access is never checked; with
            // access, the result is ReadOnly or FullAccess depending on write access.
            return PremiumFeatures.Companion.hasAccess() ? isReadOnly() ? "ReadOnly" : "FullAccess" : "Invisible";
        }
    }
}
