package sessionevents;

import com.server.auditor.ssh.client.models.connections.Connection;

import r7.SessionType;

/**
 * Posted on the app's event bus when a session of some kind has connected: its kind, the
 * connection it was opened for, the session object and its id.
 */
public final class SessionConnectedEvent {
    public final SessionType sessionType;
    public final Connection connection;
    public final Object session;
    public final long sessionId;

    public SessionConnectedEvent(SessionType sessionType, Connection connection, Object session, long sessionId) {
        this.sessionType = sessionType;
        this.connection = connection;
        this.session = session;
        this.sessionId = sessionId;
    }

    /** Kotlin callers hand the id as an Int. */
    public SessionConnectedEvent(SessionType sessionType, Connection connection, Object session, int sessionId) {
        this(sessionType, connection, session, (long) sessionId);
    }
}
