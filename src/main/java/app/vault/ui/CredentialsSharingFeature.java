/*
 * Exposes a single feature check through a shared companion instance: isEnabled answers true only
 * for the exact name credentials_sharing.
 */
package app.vault.ui;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CredentialsSharingFeature {

    public static final CredentialsSharingFeature.CredentialsSharingCompanion INSTANCE = new CredentialsSharingFeature.CredentialsSharingCompanion(null);

    public static final class CredentialsSharingCompanion {
        public CredentialsSharingCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialsSharingCompanion() {}

        /**
         * The comparison is case-sensitive, and any other name gives false.
         */
        public boolean isEnabled(@NonNull String featureName) {
            return Intrinsics.areEqual("credentials_sharing", featureName);
        }
    }
}
