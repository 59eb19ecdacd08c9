/*
 * Forwards rate-prompt shown and dismissed signals to an injected analytics client, with one call
 * each.
 */
package app.sync2;

import app.analytics.AvoAnalytics;
import kotlin.jvm.internal.Intrinsics;

/** @noinspection unused*/
public final class RateUsAnalytics {
    public void trackRateUsShown() {
        analytics.logRateUsShown();
    }

    public void trackRateUsDismissed() {
        analytics.logRateUsDismissed();
    }

    public RateUsAnalytics(AvoAnalytics avoAnalytics) {
        // Rejects a null client up front.
        Intrinsics.checkNotNullParameter(avoAnalytics, "avoAnalytics");
        analytics = avoAnalytics;
    }

    private final AvoAnalytics analytics;
}
