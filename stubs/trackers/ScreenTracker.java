// Stand-in for the analytics service's tracker of the screens shown: the service can't be reached
// from here, so nothing is sent.
package trackers;

public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static ScreenTracker create() {
        return new ScreenTracker();
    }
}
