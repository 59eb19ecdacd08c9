package sessionevents;

/**
 * Posted on the app's event bus when a session was added to or removed from the list of live
 * sessions.
 */
public final class SessionsListChangedEvent {
}
