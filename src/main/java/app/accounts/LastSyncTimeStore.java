/*
 * Records when the last sync happened, as a formatted date string under the "last_sync_datetime"
 * key in the insensitive key-value repository. updateLastSyncTime stamps the current time through
 * the shared SyncConstants formatter. getLastSyncTime returns the stored string without parsing
 * it.
 */
package app.accounts;

import android.content.SharedPreferences;

import app.di.KeyValueRepository;

import com.server.auditor.ssh.client.synchronization.SyncConstants;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class LastSyncTimeStore {
    /**
     * Null default, so getLastSyncTime returns null until the first update has been saved.
     */
    private static final String DEFAULT_SYNC_TIME = null;
    public static final Companion Companion = new Companion(null);
    public static final int $stable;
    private final KeyValueRepository insensitiveKeyValueRepository;

    public LastSyncTimeStore(KeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.insensitiveKeyValueRepository = insensitiveKeyValueRepository;
    }

    private final void saveSyncTime(Date date) {
        SharedPreferences.Editor edit = this.insensitiveKeyValueRepository.edit();
        // The date is stored as text in the shared sLastSyncFormat, so readers must parse it with
        // that same format.
        edit.putString("last_sync_datetime", SyncConstants.LastSyncTime.sLastSyncFormat.format(date));
        edit.apply();
    }

    public final String getLastSyncTime() {
        return this.insensitiveKeyValueRepository.getString("last_sync_datetime", DEFAULT_SYNC_TIME);
    }

    public final void updateLastSyncTime() {
        // Captures the current wall-clock time at the moment of the call.
        saveSyncTime(new Date());
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        $stable = 8;
    }
}
