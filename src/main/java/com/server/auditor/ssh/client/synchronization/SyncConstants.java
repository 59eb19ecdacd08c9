package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Values the sync code shares. */
public final class SyncConstants {

    private SyncConstants() {
    }

    public static final class LastSyncTime {

        /** The text form of the last sync time in the settings. */
        public static final SimpleDateFormat sLastSyncFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        private LastSyncTime() {
        }
    }
}
