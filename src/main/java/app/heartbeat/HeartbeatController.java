/*
 * Keeps a local log of heartbeats, each a timestamp plus a user-agent string, and hands it out in
 * two forms. flushHeartbeats records one entry on the background executor, getHeartbeatsPayload
 * drains every stored entry into a compressed JSON string on the same executor, and
 * getHeartbeatCode answers synchronously whether a global heartbeat is due. All three paths reach
 * HeartbeatStorage through the storage provider while holding this object's monitor, so recording,
 * draining and the global check never interleave.
 */
package app.heartbeat;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.inject.Provider;

public class HeartbeatController implements HeartbeatsPayloadProvider, HeartbeatCodeProvider {

    /**
     * Lazy source of storage; with the private constructor each get() builds a new
     * HeartbeatStorage for the same context and project key.
     */
    private final Provider<HeartbeatStorage> storage;
    private final Set<HeartbeatProvider> heartbeatProviders;
    private final Executor executor;
    private final Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentProvider;
    private final Context context;

    private HeartbeatController(Context context, String projectId, Set<HeartbeatProvider> heartbeatProviders,
                                Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentProvider, Executor executor) {
        this(
                () -> {
                    return createStorage(context, projectId);
                }, heartbeatProviders, executor, userAgentProvider, context);
    }

    /**
     * Registers one instance under the class and both provider interfaces, so a lookup of either
     * interface reaches this controller; the background-qualified Executor is the one the async
     * methods run on.
     */
    public static Component<HeartbeatController> component() {
        Qualified<Executor> backgroundExecutor = Qualified.qualified(com.google.firebase.annotations.concurrent.Background.class, Executor.class);

        return Component.builder(
                HeartbeatController.class,
                HeartbeatsPayloadProvider.class,
                HeartbeatCodeProvider.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.required(com.google.firebase.FirebaseApp.class))
                .add(Dependency.setOf(HeartbeatProvider.class))
                .add(Dependency.requiredProvider(com.google.firebase.platforminfo.UserAgentPublisher.class))
                .add(Dependency.required(backgroundExecutor))
                .factory((container) -> {
                    return create(backgroundExecutor, container);
                })
                .build();
    }

    private static HeartbeatController create(Qualified<Executor> backgroundExecutor, ComponentContainer container) {
        // The FirebaseApp persistence key becomes the project id that storage is created with.
        return new HeartbeatController(
                container.get(Context.class),
                container.get(com.google.firebase.FirebaseApp.class).getPersistenceKey(),
                container.setOf(HeartbeatProvider.class),
                container.getProvider(com.google.firebase.platforminfo.UserAgentPublisher.class),
                container.get(backgroundExecutor)
        );
    }

    // Drains the stored heartbeats and returns them as gzipped, base64-encoded JSON.
    private String getHeartbeatsJson() throws IOException, JSONException {
        // Reading and deleting happen under one lock, so a heartbeat recorded concurrently either
        // lands in this payload or stays stored for the next one.
        synchronized (this) {
            HeartbeatStorage heartbeatStorage = this.storage.get();
            List<HeartbeatRecord> records = heartbeatStorage.getAllHeartbeats();
            // Records are deleted right after being read, so each stored heartbeat goes into at
            // most one payload.
            heartbeatStorage.deleteAllHeartbeats();
            JSONArray heartbeats = new JSONArray();

            // Each record becomes an object {"agent": userAgent, "dates": [...]}; two records give
            // a two-element array.
            for (int i = 0; i < records.size(); ++i) {
                HeartbeatRecord heartbeat = records.get(i);
                JSONObject heartbeatJson = new JSONObject();
                heartbeatJson.put("agent", heartbeat.getUserAgent());
                heartbeatJson.put("dates", new JSONArray(heartbeat.getDates()));
                heartbeats.put(heartbeatJson);
            }

            // The wrapper is {"heartbeats": [...], "version": "2"}, with the version written as a
            // string.
            JSONObject heartbeatsJson = new JSONObject();
            heartbeatsJson.put("heartbeats", heartbeats);
            heartbeatsJson.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Bytes flow from JSON text to gzip to base64 to the in-memory buffer, so the returned
            // string is the base64 form of the gzipped UTF-8 JSON.
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);

            // The nested try blocks close each stream on failure and attach any close error as
            // suppressed before rethrowing, as try-with-resources would.
            try {
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream);

                try {
                    gzipOutputStream.write(heartbeatsJson.toString().getBytes("UTF-8"));
                } catch (Throwable throwable) {
                    try {
                        gzipOutputStream.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }

                    throw throwable;
                }

                // Closing the gzip stream writes its trailer into the base64 stream, so it must
                // come before the base64 stream is closed.
                gzipOutputStream.close();
            } catch (Throwable throwable) {
                try {
                    base64OutputStream.close();
                } catch (Throwable throwable2) {
                    throwable.addSuppressed(throwable2);
                }

                throw throwable;
            }

            // Closing the base64 stream flushes its last encoded bytes; reading the buffer before
            // this would give a truncated string.
            base64OutputStream.close();
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    private static HeartbeatStorage createStorage(Context context, String projectId) {
        return new HeartbeatStorage(context, projectId);
    }

    /**
     * Stores one entry with the current wall-clock time and the user agent the publisher reports
     * at this moment; the null return only fits the Callable used by flushHeartbeats.
     */
    private Void recordHeartbeat() {
        synchronized (this) {
            HeartbeatStorage heartbeatStorage = this.storage.get();
            heartbeatStorage.storeHeartbeat(System.currentTimeMillis(), this.userAgentProvider.get().getUserAgent());
            return null;
        }
    }

    @Override
    public Task getHeartbeatsPayload() {
        // Before the user unlocks the device, storage is not touched and the task completes at
        // once with an empty string.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult("");
        } else {
            HeartbeatController controller = this;
            return Tasks.call(this.executor, () -> {
                return controller.getHeartbeatsJson();
            });
        }
    }

    /**
     * The tag is not consulted, and only GLOBAL or NONE can come back. Marking the heartbeat sent
     * under the lock means a second call sees shouldSendGlobalHeartbeat false until storage
     * reports another one is due.
     */
    @Override
    public synchronized HeartbeatCodeProvider.HeartbeatCode getHeartbeatCode(String ignored) {
        long now = System.currentTimeMillis();
        HeartbeatStorage heartbeatStorage = this.storage.get();
        if (heartbeatStorage.shouldSendGlobalHeartbeat(now)) {
            heartbeatStorage.markGlobalHeartbeatSent();
            return HeartbeatCodeProvider.HeartbeatCode.GLOBAL;
        } else {
            return HeartbeatCodeProvider.HeartbeatCode.NONE;
        }
    }

    public Task flushHeartbeats() {
        // With no registered HeartbeatProvider, or while the user is still locked, nothing is
        // recorded and the task completes with null.
        if (this.heartbeatProviders.size() <= 0) {
            return Tasks.forResult(null);
        } else if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult(null);
        } else {
            HeartbeatController controller = this;
            return Tasks.call(this.executor, () -> {
                return controller.recordHeartbeat();
            });
        }
    }

    /**
     * Takes the storage provider directly; the private constructor reaches here with a lambda that
     * creates storage on demand.
     */
    HeartbeatController(Provider<HeartbeatStorage> storage, Set<HeartbeatProvider> heartbeatProviders,
                        Executor executor, Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentProvider, Context context) {
        this.storage = storage;
        this.heartbeatProviders = heartbeatProviders;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }
}
