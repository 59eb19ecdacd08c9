/*
 * Holds one process-wide instance, built when the class loads, whose four tracker references are
 * replaced through their setters. The fields are volatile, so a tracker set on one thread is seen
 * by reads on any other.
 */
package tracking;

import trackers.ErrorTracker;
import trackers.EventTracker;
import trackers.ScreenTracker;
import trackers.UserTracker;

/**
 * The trackers analytics reports through, set once when the main screen starts.
 */
public final class AnalyticsSettings {

    private static final AnalyticsSettings INSTANCE = new AnalyticsSettings();

    /**
     * Each stays null until its setter runs, and a later call to the same setter replaces the
     * earlier tracker.
     */
    private volatile EventTracker eventTracker;
    private volatile ScreenTracker screenTracker;
    private volatile ErrorTracker errorTracker;
    private volatile UserTracker userTracker;

    private AnalyticsSettings() {
    }

    public static AnalyticsSettings getInstance() {
        return INSTANCE;
    }

    public void setEventTracker(EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void setScreenTracker(ScreenTracker screenTracker) {
        this.screenTracker = screenTracker;
    }

    public void setErrorTracker(ErrorTracker errorTracker) {
        this.errorTracker = errorTracker;
    }

    public void setUserTracker(UserTracker userTracker) {
        this.userTracker = userTracker;
    }
}
