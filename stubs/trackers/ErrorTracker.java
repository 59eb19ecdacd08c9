// Stand-in for the analytics service's tracker of handled errors: the service can't be reached from
// here, so nothing is sent.
package trackers;

public final class ErrorTracker {

    private ErrorTracker() {
    }

    public static ErrorTracker create() {
        return new ErrorTracker();
    }
}
