package app.heartbeat;

/** A component that has heartbeats to record; the controller records only while one is registered. */
public interface HeartbeatProvider {
}
