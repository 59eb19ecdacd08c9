package app.terminal;

/** Told the id of a terminal session once it has been started for a connection. */
public interface SessionStartCallback {
    void onSessionStarted(int sessionId);
}
