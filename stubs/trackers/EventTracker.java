// Stand-in for the analytics service's tracker of analytics events: the service can't be reached
// from here, so nothing is sent.
package trackers;

public final class EventTracker {

    private EventTracker() {
    }

    public static EventTracker create() {
        return new EventTracker();
    }
}
