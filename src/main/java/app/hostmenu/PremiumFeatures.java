/*
 * Answers subscription questions from the shared storage singleton, reading it fresh on every call
 * with no caching. hasAccess holds for a Pro user or for premium with sync on, while
 * hasWriteAccess needs premium with sync on. A Pro user without synced premium therefore has
 * access but not write access. The static isFeatureAvailable forwards to hasAccess.
 */
package app.hostmenu;

import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PremiumFeatures {

    public static final Companion Companion = new Companion(null);

    /** Whether the premium features (vaults and their shared hosts) are open to the user. */
    public static boolean isFeatureAvailable() {
        return Companion.hasAccess();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final boolean isPremiumSynced() {
            return TermiusStorage.getInstance().isPremium() && TermiusStorage.getInstance().isSyncEnabled();
        }

        public final boolean isPremium() {
            return TermiusStorage.getInstance().isPremium();
        }

        /**
         * A trial is offered only to a logged-in user who has neither Pro nor premium.
         */
        public final boolean isTrialEligible() {
            return isLoggedIn() && !isProUser() && !isPremium();
        }

        public final boolean isProUser() {
            return TermiusStorage.getInstance().isProUser();
        }

        public final boolean hasPremiumOrPro() {
            return isProUser() || isPremiumSynced();
        }

        public final boolean isLoggedIn() {
            return TermiusStorage.getInstance().isLoggedIn();
        }

        /**
         * Vaults are open to Pro and premium users.
         */
        public final boolean hasAccess() {
            return hasPremiumOrPro();
        }

        /**
         * Writing to vaults needs premium with sync on.
         */
        public final boolean hasWriteAccess() {
            return isPremiumSynced();
        }
    }
}
