/*
 * Thin facade that forwards session, tracking-consent, session-count and event signals to an
 * injected analytics client. Each method makes one client call, and the class keeps no state
 * beyond that client.
 */
package app.sync2;

import app.analytics.AvoAnalytics;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/** @noinspection unused*/
public final class AnalyticsEvents {
    /** Where the end-of-trial screen was opened from. */
    public enum EndOfTrialSource { TRIAL_EXPIRED }

    public void setTrackingEnabled(boolean enabled) {
        analytics.logTrackingEnabled(enabled);
    }

    public void setSessionCount(int sessionCount) {
        analytics.logSessionCount(sessionCount);
    }

    public void trackSessionStart() {
        analytics.logSessionStart();
    }

    public void trackEventWithComment(int hostId, @NotNull String comment) {
        // A null comment throws here, before anything is logged.
        Intrinsics.checkNotNullParameter(comment, "comment");
        analytics.logEventWithComment(hostId, comment);
    }

    public void trackEventCount(int eventCount) {
        analytics.logEventCount(eventCount);
    }

    public void trackEventSent() {
        analytics.logEventSent();
    }

    private final AvoAnalytics analytics;

    public AnalyticsEvents(AvoAnalytics avoAnalytics) {
        // A null client is rejected at construction, so the forwarding methods never see null.
        Intrinsics.checkNotNullParameter(avoAnalytics, "avoAnalytics");
        analytics = avoAnalytics;
    }
}
