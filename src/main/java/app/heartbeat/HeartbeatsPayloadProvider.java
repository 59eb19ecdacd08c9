package app.heartbeat;

import com.google.android.gms.tasks.Task;

/** Hands out the recorded heartbeats as one encoded payload. */
public interface HeartbeatsPayloadProvider {
    Task getHeartbeatsPayload();
}
