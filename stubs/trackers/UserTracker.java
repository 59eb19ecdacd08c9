// Stand-in for the analytics service's tracker of the signed-in user's properties: the service
// can't be reached from here, so nothing is sent.
package trackers;

public final class UserTracker {

    private UserTracker() {
    }

    public static UserTracker create() {
        return new UserTracker();
    }
}
