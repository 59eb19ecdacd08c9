package events;

/**
 * Posted on the event bus when the set of open connections changed; listeners refresh their lists.
 */
public final class ConnectionsUpdatedEvent {
}
