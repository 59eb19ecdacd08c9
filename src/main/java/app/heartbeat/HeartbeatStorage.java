/*
 * Keeps heartbeat days in a private preferences file. storeHeartbeat merges a UTC day into the set
 * under "agent:" plus the user agent, getAllHeartbeats reads every such set back as sorted
 * records, and deleteAllHeartbeats clears those sets. shouldSendGlobalHeartbeat compares a day
 * with the stored global day, which markGlobalHeartbeatSent sets to today. Public methods
 * synchronize on the instance, and each write commits synchronously.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * One project's heartbeats in its own preferences file: per user agent the days it sent one, and
 * the day of the last global heartbeat.
 */
public class HeartbeatStorage {

    private static final String KEY_GLOBAL = "fire-global";
    private static final String AGENT_PREFIX = "agent:";

    private final SharedPreferences preferences;

    public HeartbeatStorage(Context context, String projectId) {
        preferences = context.getSharedPreferences("FirebaseHeartBeat" + projectId, Context.MODE_PRIVATE);
    }

    /**
     * UTC and a fixed locale give the same day for an instant on any device; 0 millis gives
     * "1970-01-01".
     */
    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public synchronized List<HeartbeatRecord> getAllHeartbeats() {
        List<HeartbeatRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(AGENT_PREFIX) && entry.getValue() instanceof Set) {
                List<String> dates = new ArrayList<>();
                for (Object date : (Set<?>) entry.getValue()) {
                    dates.add(String.valueOf(date));
                }
                // Fixed-width yyyy-MM-dd strings sort in date order.
                Collections.sort(dates);
                records.add(new HeartbeatRecord(entry.getKey().substring(AGENT_PREFIX.length()), dates));
            }
        }
        return records;
    }

    public synchronized void deleteAllHeartbeats() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            // Only agent keys go; the global day stays, so the once-a-day check survives a clear.
            if (key.startsWith(AGENT_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /** Adds the day of [millis] to the user agent's days. */
    public synchronized void storeHeartbeat(long millis, String userAgent) {
        // The returned set is copied because it must not be modified; a second heartbeat on the
        // same day leaves the set unchanged.
        Set<String> dates = new HashSet<>(preferences.getStringSet(AGENT_PREFIX + userAgent, new HashSet<>()));
        dates.add(day(millis));
        preferences.edit().putStringSet(AGENT_PREFIX + userAgent, dates).commit();
    }

    /** A global heartbeat goes once a day. */
    public synchronized boolean shouldSendGlobalHeartbeat(long millis) {
        // Also true when no global day is stored yet, since null never equals a day.
        return !day(millis).equals(preferences.getString(KEY_GLOBAL, null));
    }

    public synchronized void markGlobalHeartbeatSent() {
        // Uses the current time, not a time passed in by the caller.
        preferences.edit().putString(KEY_GLOBAL, day(System.currentTimeMillis())).commit();
    }
}
