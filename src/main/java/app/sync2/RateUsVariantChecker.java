/*
 * Reports whether a fixed feature-flag split returns one specific treatment string for the current
 * user.
 */
package app.sync2;

import app.di.SplitClientManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import io.split.android.client.SplitClient;

/** @noinspection unused*/
public final class RateUsVariantChecker {

    public boolean isRateUsPresentationVariant() {
        SplitClient client = splitClientManager.getSplitClient();
        // With no client, the check returns false instead of failing.
        if (client == null) {
            return false;
        }
        // Only an exact, case-sensitive match with "HostItem" returns true. Any other treatment
        // string, or null, gives false.
        String variant = client.getTreatment("Rate_US_Presentation_Variant", null);
        return Intrinsics.areEqual(variant, "HostItem");
    }

    private final SplitClientManager splitClientManager;

    public RateUsVariantChecker(SplitClientManager splitClientManager) {
        Intrinsics.checkNotNullParameter(splitClientManager, "splitClientManager");
        this.splitClientManager = splitClientManager;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final int instanceLimit = 8;
    public static final Companion companion = new Companion(null);
}
