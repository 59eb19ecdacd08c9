package app.heartbeat;

import java.util.List;

/** The days (yyyy-MM-dd) on which one user agent sent heartbeats. */
public final class HeartbeatRecord {
    private final String userAgent;
    private final List<String> dates;

    public HeartbeatRecord(String userAgent, List<String> dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public List<String> getDates() {
        return dates;
    }
}
