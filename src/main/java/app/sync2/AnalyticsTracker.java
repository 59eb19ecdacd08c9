/*
 * Forwards script events and tracking start and stop signals to an injected analytics client, and
 * holds no state beyond that client.
 */
package app.sync2;

import app.analytics.AvoAnalytics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** @noinspection unused*/
public final class AnalyticsTracker {

    private final AvoAnalytics analytics;

    /**
     * Passes the arguments straight through with the fourth client argument fixed to false. A null
     * script is rejected before the call.
     */
    public void trackEvent(int hostId, int commandSegment, String script, int scope) {
        Intrinsics.checkNotNullParameter(script, "script");
        analytics.logScriptEvent(hostId, commandSegment, script, false, scope);
    }

    public void startTracking() {
        analytics.logTrackingStarted();
    }

    public void stopTracking() {
        analytics.logTrackingStopped();
    }

    /**
     * Fails fast on a null client.
     */
    public AnalyticsTracker(AvoAnalytics avoAnalytics) {
        Intrinsics.checkNotNullParameter(avoAnalytics, "avoAnalytics");
        analytics = avoAnalytics;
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
