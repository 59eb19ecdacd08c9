package sessionevents;

import r7.SessionType;

/**
 * Posted on the app's event bus when a session has gone: its kind and the id of its connection.
 */
public final class SessionDisconnectedEvent {
    public final SessionType sessionType;
    public final long connectionId;

    public SessionDisconnectedEvent(SessionType sessionType, long connectionId) {
        this.sessionType = sessionType;
        this.connectionId = connectionId;
    }

    /** Kotlin callers hand the id as an Int. */
    public SessionDisconnectedEvent(SessionType sessionType, int connectionId) {
        this(sessionType, (long) connectionId);
    }
}
